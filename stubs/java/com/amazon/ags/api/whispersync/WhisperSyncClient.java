/* Stand-in for the game-services client (no registry serves it): syncs the app's data folder with a cloud
 * folder on this machine. An upload copies the local files that the request's filter accepts (a
 * folder it accepts counts whole) and that the cloud lacks or holds older. The cloud has new data
 * when it holds a file that is newer than the local one, or missing locally; a full sync then
 * reports new data, or a deferred conflict under AUTO_RESOLVE_TO_IGNORE, and uploads otherwise.
 * Unpacking copies the new files back. */
package com.amazon.ags.api.whispersync;

import android.util.Log;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.constants.whispersync.ConflictStrategy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class WhisperSyncClient {
    private final File local;
    private final File cloud;

    public WhisperSyncClient(File local, File cloud) {
        this.local = local;
        this.cloud = cloud;
    }

    public void synchronizeProgress(SynchronizeMultiFileProgressRequest request) {
        Log.i("WhisperSyncClient", "Progress sync: " + request.description);
        upload(request);
    }

    public void synchronize(SynchronizeMultiFileRequest request) {
        if (!hasNewMultiFileGameData()) {
            upload(request);
        } else if (request.conflictStrategy == ConflictStrategy.AUTO_RESOLVE_TO_IGNORE) {
            request.callback.onConflictDeferral();
        } else {
            request.callback.onNewGameData();
        }
    }

    public boolean hasNewMultiFileGameData() {
        return !newer(cloud, local, null).isEmpty();
    }

    public void unpackNewMultiFileGameData() throws IOException {
        copy(newer(cloud, local, null), cloud, local);
    }

    private void upload(SynchronizeMultiFileRequest request) {
        try {
            List<File> changed = newer(local, cloud, request.filter);
            copy(changed, local, cloud);
            if (changed.isEmpty()) {
                request.callback.onAlreadySynchronized();
            } else {
                request.callback.onGameUploadSuccess();
            }
        } catch (IOException e) {
            Log.w("WhisperSyncClient", "Upload failed", e);
            request.callback.onSynchronizeFailure(ErrorCode.IO_ERROR);
        }
    }

    /** The files below from that the filter accepts and that to lacks or holds older. */
    private static List<File> newer(File from, File to, FilenameFilter filter) {
        List<File> found = new ArrayList<File>();
        collect(from, filter, found);
        List<File> changed = new ArrayList<File>();
        for (File file : found) {
            File other = new File(to, from.toPath().relativize(file.toPath()).toString());
            if (!other.exists() || other.lastModified() < file.lastModified()) changed.add(file);
        }
        return changed;
    }

    private static void collect(File dir, FilenameFilter filter, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            boolean accepted = filter == null || filter.accept(dir, child.getName());
            if (child.isDirectory()) {
                collect(child, accepted ? null : filter, found);
            } else if (accepted) {
                found.add(child);
            }
        }
    }

    private static void copy(List<File> files, File from, File to) throws IOException {
        for (File file : files) {
            File target = new File(to, from.toPath().relativize(file.toPath()).toString());
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }
}
