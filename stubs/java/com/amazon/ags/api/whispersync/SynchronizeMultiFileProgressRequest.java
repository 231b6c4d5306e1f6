/* Stand-in for the game-services client (no registry serves it): an upload of the files that its filter
 * accepts, with a description. */
package com.amazon.ags.api.whispersync;

import java.io.FilenameFilter;

public class SynchronizeMultiFileProgressRequest extends SynchronizeMultiFileRequest {
    String description;

    public SynchronizeMultiFileProgressRequest(SynchronizeMultiFileCallback callback) {
        super(callback);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilter(FilenameFilter filter) {
        this.filter = filter;
    }
}
