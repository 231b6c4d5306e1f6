/* Stand-in for the game-services client (no registry serves it): the local player's profile. */
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse {
    private final Player player;

    public RequestPlayerProfileResponse(Player player, Object[] userData) {
        super(false, userData);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
