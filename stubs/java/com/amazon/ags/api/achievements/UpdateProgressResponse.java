/* Stand-in for the game-services client (no registry serves it): the answer to a progress update. */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class UpdateProgressResponse extends RequestResponse {
    public UpdateProgressResponse(boolean error, Object[] userData) {
        super(error, userData);
    }
}
