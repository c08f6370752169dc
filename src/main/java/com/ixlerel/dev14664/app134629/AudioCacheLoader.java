/*
 * Loads one cache file per request on the IntentService worker thread. The name arrives in the
 * FILENAME extra. A successful read is registered with AudioCacheService under that name, and
 * every outcome ends in one local broadcast whose action ends with the result word.
 */
package com.ixlerel.dev14664.app134629;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache file into a map registered under the file's name, and broadcasts LOADED,
 * FILE_NOT_FOUND, CANCELLED or ERROR with the file name and MERGE_AND_DELETE passed back.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * volatile because onDestroy runs on the main thread while onHandleIntent runs on the worker
     * thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
        String result;
        try {
            AudioCacheMap map = AudioCacheMap.read(this, fileName);
            // A read that finishes after the service was destroyed is dropped instead of
            // registered.
            if (cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerMap(fileName, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException, its superclass, so a missing file gets its own result
            // instead of ERROR.
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev14664.app134629.extra.FILENAME", fileName);
        // Echoed unchanged, false when the request lacked it, so the receiver knows what to do
        // with the loaded map.
        broadcast.putExtra("com.ixlerel.dev14664.app134629.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
