package com.ixlerel.dev14664.app134629;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Marks a download in a cache file other than the active one: SET_DOWNLOADED reads that file (or
 * its registered map), marks the KEY downloaded and writes it back, then broadcasts SAVED,
 * CANCELLED or ERROR with the request's extras, KEY and PATH among them. AudioCacheService starts
 * it as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioCacheSaver.startForeground(this);
        String result = "ERROR";
        if ("com.ixlerel.dev14664.app134629.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.AUDIO_CACHE_FILENAME");
            String key = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.KEY");
            try {
                AudioCacheMap map = AudioCacheService.getMap(fileName);
                if (map == null) {
                    try {
                        map = AudioCacheMap.read(this, fileName);
                    } catch (FileNotFoundException e) {
                        map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
                    }
                }
                if (cancelled) {
                    result = "CANCELLED";
                } else {
                    map.setDownloaded(key, true);
                    map.setStatus(key, CacheItem.CacheItemState.DOWNLOADED);
                    map.write(this, fileName);
                    result = "SAVED";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent("com.ixlerel.dev14664.app134629.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        stopForeground(true);
    }
}
