/* Stand-in for the game-services client (no registry serves it): the outcomes of a sync. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface SynchronizeMultiFileCallback {
    void onAlreadySynchronized();

    void onConflictDeferral();

    void onGameUploadSuccess();

    void onSynchronizeFailure(ErrorCode errorCode);

    void onNewGameData();
}
