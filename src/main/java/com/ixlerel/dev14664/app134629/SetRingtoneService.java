/*
 * Runs on IntentService's worker thread, one intent at a time. It reads the whole track into
 * memory, from the app's assets or by downloading it into the cache folder. It then registers a
 * MediaStore audio row flagged for the chosen sound type and sets that row as the system default.
 * The intent carries the item, its asset folder, and a RingtoneManager type that defaults to
 * TYPE_RINGTONE. An IOException or RuntimeException anywhere in the work turns the reply into the
 * ERROR broadcast, which is sent locally like the success one.
 */
package com.ixlerel.dev14664.app134629;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Sets a track as the ringtone, notification or alarm sound: copies it to the matching folder of
 * external storage, registers the copy in MediaStore and makes it the RingtoneManager default of
 * that type. Broadcasts RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix of every extra key and broadcast action, so senders and receivers must use the full
     * prefixed names.
     */
    private static final String PREFIX = "com.ixlerel.dev14664.app134629.SetRingtoneService.";

    public SetRingtoneService() {
        super(SetRingtoneService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result = new Intent(PREFIX + "RINGTONE_SET");
        try {
            // Any type value other than alarm or notification goes to the ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // The last path segment of the track URI names the download in the cache, the copy on
            // storage and the DISPLAY_NAME column.
            String name = Uri.parse(item.uri).getLastPathSegment();
            byte[] sound;
            if (item.isAsset()) {
                try (InputStream in = getAssets().open(item.assetPath(folder))) {
                    sound = Playlist.PlaylistLoader.readAll(in);
                }
            } else {
                File download = new File(getCacheDir(), name);
                // The callback does nothing with progress or the total size.
                DownloadUtils.download(item.uri, download, "audio/*", null, new DownloadUtils.Callback() {
                    @Override
                    public int getProgressInterval() {
                        return Integer.MAX_VALUE;
                    }

                    @Override
                    public boolean onProgress(long progressBytes) {
                        return false;
                    }

                    @Override
                    public void setTotalBytes(long totalBytes) {
                    }
                });
                try (InputStream in = new FileInputStream(download)) {
                    sound = Playlist.PlaylistLoader.readAll(in);
                }
                download.delete();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // The MIME type is guessed from the name's extension, and audio/mpeg is used when the
            // extension is unknown.
            String mimeType = URLConnection.guessContentTypeFromName(name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            // Exactly one of the three flags is true for the three known types; any other type
            // value sets none of them.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // From Android 10 the media store places the file itself; before, it is written first.
            File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(sound);
                }
                // DATA points the new row at the copy just written to public storage.
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            }
            Uri registered = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later the bytes go through the content resolver into the file
                // that MediaStore created for the new row.
                try (OutputStream out = getContentResolver().openOutputStream(registered)) {
                    out.write(sound);
                }
            }
            // This call writes system settings, which needs the WRITE_SETTINGS permission; a
            // SecurityException is a RuntimeException, so it ends in the ERROR broadcast.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, registered);
            // The reply carries the new content URI as a string.
            result.putExtra(PREFIX + "RINGTONE_URI", String.valueOf(registered));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // The reply is replaced, so an ERROR broadcast carries no RINGTONE_URI, and
            // String.valueOf turns a null message into the text "null".
            result = new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        // Both replies get CATEGORY_DEFAULT, so a receiver's filter must include that category to
        // match.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
