/* Stand-in for the game-services client (no registry serves it): a sync of the app's files, PLAYER_SELECT
 * unless another conflict strategy is set. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.constants.whispersync.ConflictStrategy;

import java.io.FilenameFilter;

public class SynchronizeMultiFileRequest {
    final SynchronizeMultiFileCallback callback;
    ConflictStrategy conflictStrategy = ConflictStrategy.PLAYER_SELECT;
    FilenameFilter filter;

    public SynchronizeMultiFileRequest(SynchronizeMultiFileCallback callback) {
        this.callback = callback;
    }

    public void setConflictStrategy(ConflictStrategy conflictStrategy) {
        this.conflictStrategy = conflictStrategy;
    }
}
