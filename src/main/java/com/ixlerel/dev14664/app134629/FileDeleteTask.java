package com.ixlerel.dev14664.app134629;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread and tells the callback whether it is gone. */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    interface DeleteCallback {
        void onDeleted(boolean successful);
    }

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        callback.onDeleted(successful);
    }
}
