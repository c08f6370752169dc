/*
 * Drives the audio cache service and the intent services it starts under Robolectric, against a
 * local HTTP server, and checks the outcome through the service's item states, the files on disk
 * and the local broadcasts. A receiver registered in setUp records every cache and downloader
 * broadcast in arrival order, and last looks up the newest of one action. Robolectric does not run
 * started intent services, so runStartedServices pops each started intent and calls onHandleIntent
 * by reflection, then idles the main looper so posted broadcasts land. tearDown destroys every
 * cache service a test started and releases any request still held by the server.
 */
package com.ixlerel.dev14664.app134629;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The audio cache service with the downloader, loader, saver and updater it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Every action and extra the tests use is the package name plus a class-relative suffix, for
     * example P + "AudioCache.action.DOWNLOAD".
     */
    static final String P = "com.ixlerel.dev14664.app134629.";
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Opened when the server receives a request whose path starts with /slow, so a test knows a
     * download is in flight.
     */
    private final CountDownLatch slowRequested = new CountDownLatch(1);
    /**
     * Holds each /slow request in the server until it is counted down or 10 seconds pass; tearDown
     * counts it down so no handler stays blocked.
     */
    private final CountDownLatch slowReleased = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Every controller started here, so tearDown can destroy them; a test that destroys one itself
     * removes it from this list first, so it is not destroyed twice.
     */
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
    private AudioCacheService service;
    /** The FileDownloader instance that runs downloads, so that a CANCEL reaches the one running. */
    private IntentService downloader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted before any service is created in this method.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/slow")) {
                slowRequested.countDown();
                try {
                    // The wait is bounded, so a test that never releases the latch delays this
                    // handler by at most 10 seconds.
                    slowReleased.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // Every response carries the same 5000 zero bytes, which is the length the tests
            // expect of a downloaded file and of the final progress broadcast.
            byte[] body = new byte[5000];
            // Only paths ending in .html are served as text/html, the type
            // refusedDownloadsEndInError expects to be refused; everything else is audio/wav.
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/wav");
            // Paths starting with /missing get status 404 but still receive the 5000-byte body.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "LOADED", "SAVED", "CANCELLED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
        filter.addAction(P + "FileDownloader.broadcast.ERROR");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        service = startCacheService();
        // One downloader instance is built here and reused for every FileDownloader intent, unlike
        // the loader, saver and updater, which get a fresh instance each time.
        downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
    }

    @After
    public void tearDown() {
        // The broadcast manager outlives the test; a service left running would keep receiving.
        for (ServiceController<AudioCacheService> running : services) {
            running.destroy();
        }
        slowReleased.countDown();
        server.stop(0);
    }

    /**
     * Records the controller before returning its service, so tearDown can destroy it.
     */
    private AudioCacheService startCacheService() {
        services.add(Robolectric.buildService(AudioCacheService.class).create());
        return services.get(services.size() - 1).get();
    }

    /**
     * onHandleIntent is not public, so it is called by reflection; it runs synchronously on the
     * test thread, and a reflection failure becomes an AssertionError so the test fails rather
     * than silently skipping the work.
     */
    private void handle(IntentService intentService, Intent intent) {
        try {
            java.lang.reflect.Method onHandleIntent = intentService.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(intentService, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Idling afterwards delivers what the handled intent posted to the main looper, such as
        // its broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the intent services the cache service started, as the system would, until none is left. */
    private void runStartedServices() {
        // Idling first lets work already posted to the main looper start its services before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Started services are popped one at a time until none is left, so a service started while
        // another is handled is run in the same call; intents for any other class are dropped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (name.equals(FileDownloader.class.getName())) {
                handle(downloader, started);
            } else if (name.equals(AudioCacheLoader.class.getName())) {
                handle(Robolectric.buildIntentService(AudioCacheLoader.class).create().get(), started);
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                handle(Robolectric.buildIntentService(AudioCacheSaver.class).create().get(), started);
            } else if (name.equals(AudioCacheUpdater.class.getName())) {
                handle(Robolectric.buildIntentService(AudioCacheUpdater.class).create().get(), started);
            }
        }
    }

    /**
     * Searches from the newest broadcast back and returns null when the action never arrived,
     * which the polling loops use as their stop condition.
     */
    private Intent last(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals(P + action)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    /**
     * The intent has no component, since the tests pass it straight to onStartCommand.
     */
    private Intent download(String url) {
        return new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url);
    }

    @Test
    public void aDownloadEndsInTheCacheWithItsNotificationAndASave() throws Exception {
        service.setCurrentFileName("download_cache.dat");
        // Runs whatever setting the file name started, before the download is queued.
        runStartedServices();
        String url = base + "/song.wav";
        service.onStartCommand(download(url), 0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Right after onStartCommand, with the downloader not yet run, the item is only queued
        // while the service is already in the foreground.
        assertEquals(CacheItem.CacheItemState.QUEUED, service.getItem(url).status);

        runStartedServices();
        assertNotNull(last("AudioCache.broadcast.DOWNLOADING"));
        // The final progress count equals the server's 5000-byte body.
        assertEquals(5000L, last("FileDownloader.broadcast.PROGRESS").getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(CacheItem.CacheItemState.DOWNLOADED, service.getItem(url).status);
        assertTrue(service.isDownloaded(url));
        assertEquals(5000, new File(service.getFilePath(url)).length());
        // The cached file keeps the .wav extension of the URL it was fetched from.
        assertTrue(service.getFilePath(url).endsWith(".wav"));
        assertEquals(service.getFilePath(url), last("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertTrue(shadowOf(service).isForegroundStopped());
        // A finished download is followed by a save to the current cache file name, and that file
        // exists in the app's private files.
        assertEquals("download_cache.dat", last("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(app.getFileStreamPath("download_cache.dat").exists());

        service.onStartCommand(download(url), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // A second request for the same URL reports ALREADY_IN_CACHE with the same path instead of
        // fetching again.
        assertEquals(service.getFilePath(url), last("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        // A file already in the cache starts no download, so nothing is kept in the foreground for it.
        assertTrue(shadowOf(service).isForegroundStopped());

        service.onStartCommand(new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", url), 0, 3);
        // DELETED arrives later rather than within onStartCommand, so the loop polls for up to
        // about one second, 100 rounds of 10 ms, idling the main looper each round.
        for (int i = 0; i < 100 && last("AudioCache.broadcast.DELETED") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(last("AudioCache.broadcast.DELETED"));
        assertFalse(service.isDownloaded(url));
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void aTransferResetPartWayLeavesNoFileAndIsFetchedAgain() throws Exception {
        // Counts accepted connections, so each attempt can be shown to reach the server.
        AtomicInteger requests = new AtomicInteger();
        // A raw socket, not HttpServer, is used so the response can be cut off part way.
        try (ServerSocket resetting = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> {
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = resetting.accept()) {
                        requests.incrementAndGet();
                        BufferedReader head = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads and discards request lines up to the blank line that ends the HTTP
                        // header.
                        while (!head.readLine().isEmpty()) {
                        }
                        OutputStream out = socket.getOutputStream();
                        // The header promises 60000 bytes, but only 20000 are sent before the
                        // reset.
                        out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nContent-Length: 60000\r\n\r\n".getBytes());
                        out.write(new byte[20000]);
                        out.flush();
                        // Closed with no linger, the connection is reset a third of the way in.
                        socket.setSoLinger(true, 0);
                    } catch (IOException ignored) {
                    }
                }
            });
            serving.start();
            String url = "http://127.0.0.1:" + resetting.getLocalPort() + "/reset.wav";
            // Two attempts at the same URL: each must make exactly one request, end in ERROR and
            // leave no file, which shows a broken transfer is not kept as cached and is fetched
            // again.
            for (int attempt = 1; attempt <= 2; attempt++) {
                service.onStartCommand(download(url), 0, attempt);
                runStartedServices();
                assertEquals(attempt, requests.get());
                assertEquals(CacheItem.CacheItemState.ERROR, service.getItem(url).status);
                assertFalse(new File(service.getFilePath(url)).exists());
            }
            // Bounded join, so a server thread stuck in accept cannot hang the test.
            serving.join(10000);
        }
    }

    @Test
    public void aFileThatCannotBeDeletedIsNamedInTheError() throws Exception {
        String url = base + "/stuck.wav";
        service.setCurrentFileName("stuck.dat");
        runStartedServices();
        // Clears the broadcasts from loading, so the ERROR looked up below can only come from the
        // delete.
        broadcasts.clear();
        // Marks the URL as downloaded in the registered map directly, without downloading
        // anything.
        AudioCacheService.getMap("stuck.dat").setDownloaded(url, true);
        File stuck = new File(service.getFilePath(url));
        // A folder that still holds a file cannot be deleted.
        assertTrue(new File(stuck, "inside").mkdirs());
        // deleteCachedFile returns true although the delete fails later, which is reported only
        // through the ERROR broadcast.
        assertTrue(service.deleteCachedFile(url));
        for (int i = 0; i < 100 && last("AudioCache.broadcast.ERROR") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The error message ends with the path of the file that could not be deleted.
        assertTrue(last("AudioCache.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").endsWith(stuck.getPath()));
    }

    @Test
    public void anAutoplayDownloadSendsItsIntentWhenDone() {
        Intent next = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An immutable PendingIntent for MainActivity; the test expects the service to send it
        // once the download with AUTOPLAY set finishes.
        PendingIntent autoplay = PendingIntent.getActivity(app, 0, next, PendingIntent.FLAG_IMMUTABLE);
        service.onStartCommand(download(base + "/next.wav").putExtra(P + "extra.AUTOPLAY", true)
                .putExtra(P + "extra.AUTOPLAY_INTENT", autoplay), 0, 1);
        runStartedServices();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedDownloadsEndInError() {
        String page = base + "/page.html";
        service.onStartCommand(download(page), 0, 1);
        runStartedServices();
        assertEquals(CacheItem.CacheItemState.ERROR, service.getItem(page).status);
        // An HTML page is refused with this exact message, built from the Content-Type without its
        // charset parameter.
        assertEquals("Unacceptable content type text/html", last("AudioCache.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));

        String missing = base + "/missing.wav";
        service.onStartCommand(download(missing), 0, 2);
        runStartedServices();
        assertEquals(CacheItem.CacheItemState.ERROR, service.getItem(missing).status);
        // A 404 fails with a message starting with the HTTP status, and the service leaves the
        // foreground afterwards.
        assertTrue(last("AudioCache.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").startsWith("HTTP 404"));
        assertTrue(shadowOf(service).isForegroundStopped());

        // An intent carrying only FROM_URI, handed to the downloader directly, is answered with
        // the invalid-parameters error string.
        handle(downloader, new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", missing));
        assertEquals(app.getString(R.string.error_invalid_parameters),
                last("FileDownloader.broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void cancellingARunningDownloadEndsItCancelled() throws Exception {
        String url = base + "/slow.wav";
        service.onStartCommand(download(url), 0, 1);
        // Takes the downloader request before anything runs it, so it can be handled on a separate
        // thread.
        Intent request = shadowOf(app).getNextStartedService();
        // The worker blocks inside the download because the server holds /slow requests, leaving
        // the test thread free to cancel.
        Thread worker = new Thread(() -> {
            try {
                java.lang.reflect.Method onHandleIntent = FileDownloader.class.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(downloader, request);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        // Waiting for the server to see the request proves the download is in flight before it is
        // cancelled.
        assertTrue(slowRequested.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheItem.CacheItemState.DOWNLOADING, service.getItem(url).status);

        // Cancelling starts a CANCEL intent for the downloader, which is taken from the started
        // services here.
        service.cancelDownload(url);
        Intent cancel = shadowOf(app).getNextStartedService();
        // onStartCommand, not onHandleIntent, delivers the cancel to the instance whose worker is
        // still downloading.
        downloader.onStartCommand(cancel, 0, 2);
        // Releases the held response so the worker can notice the cancel and return.
        slowReleased.countDown();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheItem.CacheItemState.CANCELLED, service.getItem(url).status);
        assertFalse(new File(service.getFilePath(url)).exists());

        // The worker then takes the queued cancel, which has nothing left to do.
        handle(downloader, cancel);
        // No downloader error follows the late cancel, and the item stays CANCELLED.
        assertNull(last("FileDownloader.broadcast.ERROR"));
        assertEquals(CacheItem.CacheItemState.CANCELLED, service.getItem(url).status);
    }

    @Test
    public void aDeleteThatEndsAfterTheServiceMarksItsOwnMap() throws Exception {
        String url = base + "/gone.wav";
        service.setCurrentFileName("gone.dat");
        runStartedServices();
        // Keeps a reference to the map, which outlives the service destroyed below.
        AudioCacheMap map = AudioCacheService.getMap("gone.dat");
        map.setDownloaded(url, true);
        File file = new File(service.getFilePath(url));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertTrue(service.deleteCachedFile(url));
        // The service is destroyed right after asking for the delete, yet the delete still clears
        // the URL in the kept map and removes the file.
        services.remove(0).destroy();
        for (int i = 0; i < 100 && map.isDownloaded(url); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(map.isDownloaded(url));
        assertFalse(file.exists());
    }

    @Test
    public void cacheFilesAreSavedLoadedAndMerged() throws Exception {
        String first = base + "/first.wav", second = base + "/second.wav";
        service.setCurrentFileName("active.dat");
        runStartedServices();
        // Sets value 42 on the first URL, so a reload can be checked by that number.
        service.setItemStatusValue(first, 42, CacheItem.CacheItemState.READY);
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE"), 0, 1);
        runStartedServices();
        assertEquals("active.dat", last("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));

        services.remove(0).destroy();
        // Runs whatever destroying the service started.
        runStartedServices();
        // With null registered for active.dat, the new service reports LOADED for that file and
        // returns 42, so the value comes through the file.
        AudioCacheService.registerMap("active.dat", null);
        AudioCacheService reloaded = startCacheService();
        reloaded.setCurrentFileName("active.dat");
        runStartedServices();
        assertEquals("active.dat", last("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
        assertEquals(42, reloaded.getItem(first).value);

        // A second map is written to its own file and then merged into the running cache.
        AudioCacheMap secondary = new AudioCacheMap(8, null);
        secondary.setDownloaded(second, true);
        secondary.write(app, "secondary.dat");
        reloaded.loadAndMerge("secondary.dat");
        runStartedServices();
        assertEquals("secondary.dat", last("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
        // After the merge, the URL from the second file is downloaded and the first URL still has
        // 42.
        assertTrue(reloaded.isDownloaded(second));
        assertEquals(42, reloaded.getItem(first).value);
        // The merged file is removed later rather than during the merge, so the test polls until
        // it is gone.
        for (int i = 0; i < 100 && app.getFileStreamPath("secondary.dat").exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(app.getFileStreamPath("secondary.dat").exists());

        // Counts broadcasts before the load, so the check below proves a new broadcast arrived.
        int errors = broadcasts.size();
        reloaded.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "absent.dat"), 0, 2);
        runStartedServices();
        // Loading a file that does not exist ends with ERROR as the newest broadcast.
        assertEquals(P + "AudioCache.broadcast.ERROR", broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(broadcasts.size() > errors);
    }

    @Test
    public void aDownloadForAnotherCacheFileGoesThroughTheUpdater() throws Exception {
        String url = base + "/other.wav";
        service.setCurrentFileName("first.dat");
        runStartedServices();
        service.onStartCommand(download(url), 0, 1);
        // The download request is taken while first.dat is current, then the current file switches
        // to second.dat before the downloader runs it.
        Intent request = shadowOf(app).getNextStartedService();
        service.setCurrentFileName("second.dat");
        runStartedServices();
        handle(downloader, request);
        runStartedServices();
        assertEquals(url, last("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
        AudioCacheService.registerMap("first.dat", null);
        // The finished download is still recorded in first.dat on disk, the file that was current
        // when it was requested.
        assertTrue(AudioCacheMap.read(app, "first.dat").isDownloaded(url));
    }
}
