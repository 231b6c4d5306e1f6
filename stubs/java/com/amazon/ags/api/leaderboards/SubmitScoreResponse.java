/* Stand-in for the game-services client (no registry serves it): the answer to a submitted score. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class SubmitScoreResponse extends RequestResponse {
    public SubmitScoreResponse(boolean error, Object[] userData) {
        super(error, userData);
    }
}
