/*
 * Lists one directory on a background thread and reports each entry that passes ImageFileFilter to
 * the picker activity through postListEntry. The progress bar is shown in onPreExecute and hidden
 * after the work ends by a HideProgressRunnable posted to the activity's mainHandler. The task
 * must be executed with at least one argument; a null first argument means the activity's
 * storagePath.
 */
package com.evlatix.GPSSpeedLte;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;

final class FileListTask extends AsyncTask<String, Void, Object> {

    final PickFileListActivity activity;

    FileListTask(PickFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final Object doInBackground(String... filePath) {
        File[] tmpList;
        // Only the first argument is read; any further paths are ignored.
        if (filePath[0] == null) {
            tmpList = (new File(activity.storagePath)).listFiles(new ImageFileFilter(activity));
        } else {
            File path = new File(filePath[0]);
            tmpList = path.listFiles(new ImageFileFilter(activity));
        }
        // listFiles gives null when the path is not a readable directory, so the task ends with
        // nothing posted and the list stays as it was.
        if (tmpList == null) {
            return true;
        }
        // Entries are posted in the order listFiles returns them, which File does not sort.
        for (int i = 0; i < tmpList.length; i++) {
            File entry = tmpList[i];
            if (entry.isDirectory()) {
                // Directories get a trailing slash and are tagged FOLDER_TYPE, while files are
                // tagged FILE_TYPE.
                PickFileListActivity.postListEntry(activity, entry.getPath(), entry.getParent(), entry.getName() + "/", PickFileListActivity.FOLDER_TYPE);
            } else {
                PickFileListActivity.postListEntry(activity, entry.getPath(), entry.getParent(), entry.getName(), PickFileListActivity.FILE_TYPE);
            }
        }
        // The result is always true and onPostExecute does not read it.
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The hide is queued on mainHandler rather than run directly, so it runs as its own
        // message after those already in that queue.
        activity.mainHandler.post(new HideProgressRunnable(this));
    }
}
