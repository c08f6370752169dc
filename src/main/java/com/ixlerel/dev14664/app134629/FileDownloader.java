/*
 * Downloads one file per queued request on the IntentService worker thread and reports each stage
 * by local broadcast: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED. Each broadcast
 * carries the request's extras plus FROM_URI. onHandleIntent reads the request extras and stores
 * the URI and timestamp in volatile fields. It then calls download, which picks the target file,
 * holds a Wi-Fi lock and hands the transfer to DownloadUtils with a ProgressListener. Cancel
 * requests are acted on in onStartCommand, on the main thread, before they are queued. They set
 * the cancelled flags on the service and on the current listener, and onProgress returns that flag
 * to DownloadUtils. onCreate must run before any broadcast, since it sets localBroadcastManager.
 */
package com.ixlerel.dev14664.app134629;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    /**
     * Set in onCreate, and every broadcast below goes through it.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Written on the main thread by a matching cancel or by onDestroy, and read on the worker
     * thread after download returns, so it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * URI of the request being handled, compared on the main thread against the FROM_URI of a
     * cancel request.
     */
    private volatile String fromUri;
    /**
     * TIMESTAMP extra of the current request, 0 when absent; the cancel check in onStartCommand
     * compares against it.
     */
    private volatile long timestamp;
    /**
     * Replaced for each download, so cancels reach the listener of the transfer in flight.
     */
    ProgressListener progressListener;

    /**
     * Returns one of three things. It returns the written file, or the existing file when
     * overwrite is false and the file already exists. It returns null for a null argument or after
     * an IOException, and in the IOException case it has already sent ERROR. A directory target
     * gets a file name guessed from the URI, so a directory plus a URI ending in /report.pdf
     * becomes that directory's report.pdf.
     */
    private File download(String fromUri, String toPath, String acceptableContentType, Collection<String> unacceptableContentTypes, boolean overwrite, Intent intent) {
        if (fromUri != null && toPath != null) {
            File output = new File(toPath);

            // check if toPath is a directory and determine file name if possible
            if (output.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename != null) {
                    output = new File(output, filename);
                } else {
                    // This throw is outside the try below, so no ERROR broadcast is sent for it.
                    throw new IllegalArgumentException(this.getString(R.string.unable_to_determine_filename));
                }
            }

            // With overwrite off, an existing file counts as done with no network work, and
            // onHandleIntent broadcasts DOWNLOADED for it.
            if (!overwrite && output.exists()) {
                return output;
            }

            // Keeps Wi-Fi up for the transfer; the finally block releases it on every way out of
            // the try.
            WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-" + FileDownloader.class.getSimpleName());
            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally frees it.
                    wifiLock.setReferenceCounted(false);
                    // A refused lock is only logged, and the download goes on without it.
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }
                String toFilePath = output.getAbsolutePath();
                Intent broadcastDownloading = new Intent();
                broadcastDownloading.setAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.DOWNLOADING");
                broadcastDownloading.addCategory(Intent.CATEGORY_DEFAULT);
                // Caller extras go in first, so the service's own FROM_URI and TO_PATH override
                // any same-named ones; the other broadcasts follow the same order.
                if (intent != null) {
                    broadcastDownloading.putExtras(intent.getExtras());
                }
                broadcastDownloading.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", fromUri);
                broadcastDownloading.putExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH", toFilePath);
                localBroadcastManager.sendBroadcast(broadcastDownloading);

                // Stored in the field so onStartCommand and onDestroy can flag this transfer; the
                // copied intent supplies extras to each PROGRESS broadcast.
                progressListener = new ProgressListener(fromUri, new Intent(intent));
                // The return below runs only if this call does not throw.
                DownloadUtils.download(fromUri, output, acceptableContentType, unacceptableContentTypes, progressListener);
                return output;
            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage(), intent);
            } finally {
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        // Reached after an IOException or a null argument, and onHandleIntent then sends no
        // DOWNLOADED broadcast.
        return null;
    }

    /**
     * fromUri may be null here when the request lacked FROM_URI.
     */
    private void broadcastError(String fromUri, String errorMessage, Intent intent) {
        Intent broadcastError = new Intent();
        broadcastError.setAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.ERROR");
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcastError.putExtras(intent.getExtras());
        }
        broadcastError.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", fromUri);
        broadcastError.putExtra("com.ixlerel.dev14664.app134629.extra.ERROR_MESSAGE", errorMessage);
        localBroadcastManager.sendBroadcast(broadcastError);
    }

    /**
     * Called from onStartCommand for a matching cancel, and from onHandleIntent once a flagged
     * download returns.
     */
    private void broadcastCancelled(String fromUri, Intent intent) {
        Intent broadcastCancelled = new Intent();
        broadcastCancelled.setAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.CANCELLED");
        broadcastCancelled.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcastCancelled.putExtras(intent.getExtras());
        }
        broadcastCancelled.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", fromUri);
        localBroadcastManager.sendBroadcast(broadcastCancelled);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the live listener, so a transfer still running on the worker
        // sees cancelled on its next onProgress call.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand; its queued copy leaves the current fields alone.
        if ("com.ixlerel.dev14664.app134629.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Kept in fields so onStartCommand can match later cancels against this request.
        fromUri = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev14664.app134629.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH");
        String acceptableContentType = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra("com.ixlerel.dev14664.app134629.extra.UNACCEPTABLE_MIME_TYPES");
        // Defaults to true, so a request without OVERWRITE replaces an existing file.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.OVERWRITE", true);

        if (fromUri != null && toPath != null) {
            File downloadedFile = download(fromUri, toPath, acceptableContentType, unacceptableContentTypes, overwrite, intent);
            // Checked before the result, so a cancelled request reports CANCELLED even when
            // download returned a file.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
                return;
            }
            if (downloadedFile != null) {
                String toFilePath = downloadedFile.getAbsolutePath();
                Intent broadcastFinish = new Intent();
                broadcastFinish.setAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.DOWNLOADED");
                broadcastFinish.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcastFinish.putExtras(intent.getExtras());
                }
                broadcastFinish.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", fromUri);
                broadcastFinish.putExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH", toFilePath);
                localBroadcastManager.sendBroadcast(broadcastFinish);
            }
        } else {
            // FROM_URI or TO_PATH was missing, and fromUri may be null in this broadcast.
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker, so a cancel
        // takes effect here instead of waiting in the queue behind the download.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev14664.app134629.FileDownloader.action.CANCEL")) {
                String fromFilePath = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev14664.app134629.extra.TIMESTAMP", 0);
                // a cancel request older than the current download is ignored
                boolean validTimestamp = (timestamp == 0 || this.timestamp == 0) || (timestamp >= this.timestamp);
                // A cancel without FROM_URI stops whatever is running, and an empty FROM_URI
                // matches nothing. Otherwise it must name the current URI and pass the timestamp
                // check. For example, with a current timestamp of 2000, a cancel stamped 1500 is
                // ignored, while one stamped 0 or 2500 passes.
                if (fromFilePath == null || (fromFilePath.length() > 0 && fromFilePath.equals(fromUri) && validTimestamp)) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    broadcastCancelled(fromUri, intent);
                    // Stops the service; onDestroy then sets the same flags again.
                    stopSelf();
                }
            }
        }

        // Cancels are passed on and queued too; onHandleIntent skips them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns DownloadUtils callbacks into PROGRESS broadcasts for one request. Its cancelled flag
     * is written on the main thread and read on the worker, hence volatile.
     */
    final class ProgressListener implements DownloadUtils.Callback {
        private String fromUri;
        private Intent requestIntent;
        private long totalBytes;
        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public final int getProgressInterval() {
            // Bytes between progress callbacks: 5% of the total, with a floor of 2 MiB. A
            // 100,000,000-byte total gives max(5,000,000, 2,097,152) = 5,000,000, and a total of 0
            // gives 2,097,152.
            return Math.max((int) (0.05 * totalBytes), 2048 * 1024);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no broadcast is sent; the returned flag tells DownloadUtils the
            // request was cancelled.
            if (!cancelled) {
                Intent broadcastProgress = new Intent();
                broadcastProgress.setAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.PROGRESS");
                broadcastProgress.addCategory(Intent.CATEGORY_DEFAULT);
                if (requestIntent != null) {
                    broadcastProgress.putExtras(requestIntent.getExtras());
                }
                broadcastProgress.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", fromUri);
                broadcastProgress.putExtra("com.ixlerel.dev14664.app134629.extra.PROGRESS_BYTES", progressBytes);
                broadcastProgress.putExtra("com.ixlerel.dev14664.app134629.extra.TOTAL_BYTES", totalBytes);
                localBroadcastManager.sendBroadcast(broadcastProgress);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            // Stays 0 until called, so any PROGRESS sent before then carries TOTAL_BYTES 0 and the
            // interval uses the 2 MiB floor.
            this.totalBytes = totalBytes;
        }
    }
}
