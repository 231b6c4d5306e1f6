/* Stand-in for the game-services client (no registry serves it): answers with the signed-in local player. */
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

public class ProfilesClient {
    private final Player localPlayer;

    public ProfilesClient(Player localPlayer) {
        this.localPlayer = localPlayer;
    }

    public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile(Object... userData) {
        return new AGResponseHandle<RequestPlayerProfileResponse>(new RequestPlayerProfileResponse(localPlayer, userData));
    }
}
