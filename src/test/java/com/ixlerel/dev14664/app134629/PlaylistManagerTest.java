/*
 * Runs the same scenarios against five playlist-manager IntentService classes. Each run is
 * parameterized by the class, the screen name that prefixes its action and broadcast names, and
 * the name of its static status reader. Before each test a local HTTP server starts serving an RSS
 * feed at /podcast.xml. A receiver collects every manager broadcast in order, and the manager's
 * static current playlist is seeded with two tracks. Intents run to completion on the test thread,
 * the main looper is drained so broadcasts arrive, and results are read back through reflection.
 * Two latches let the feed response be held, so a test can cancel while an expansion is
 * downloading.
 */
package com.ixlerel.dev14664.app134629;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Each of the five playlist managers, started with its own intents. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra keys share this one prefix for all five managers, whereas action and broadcast names
     * carry the screen name through prefix.
     */
    static final String EXTRA = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.";
    /**
     * Both enclosures point back at the server started in setUp, so the expansion test can check
     * that the episode URIs were copied into the list.
     */
    static final String FEED = "<rss><channel><title>Podcast</title>"
            + "<item><title>Episode 1</title><description>One</description><enclosure url=\"http://127.0.0.1:48765/e1.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Episode 2</title><description>Two</description><enclosure url=\"http://127.0.0.1:48765/e2.mp3\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";

    /**
     * The second column, the screen name, labels each parameterized run.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> managers() {
        // Each row holds the manager class, the screen name used to build action and broadcast
        // names, and the name of a static method taking a ContextWrapper that returns the stored
        // PlaylistStatus; the readers are not all named alike.
        return Arrays.asList(new Object[][] {
                {Audioplayer_1579677950_5910b7ed15_PlaylistManager.class, "Audioplayer_1579677950_5910b7ed15", "getStatus"},
                {Audioplayer_1579708793_56ffcf9b95_PlaylistManager.class, "Audioplayer_1579708793_56ffcf9b95", "readStoredStatus"},
                {Audioplayer_1579709692_43d4bbaea8_PlaylistManager.class, "Audioplayer_1579709692_43d4bbaea8", "getStatus"},
                {Audioplayer_1579709964_d4af2ea87e_PlaylistManager.class, "Audioplayer_1579709964_d4af2ea87e", "getStatus"},
                {Audioplayer_1579710940_e88c0f5a7b_PlaylistManager.class, "Audioplayer_1579710940_e88c0f5a7b", "readStatus"},
        });
    }

    private final Class<? extends IntentService> managerClass;
    private final String prefix;
    private final String statusReader;
    /**
     * Filled on the main looper by the receiver in setUp, in delivery order; lastBroadcast reads
     * its end.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private HttpServer server;
    /**
     * Counted down when the server receives the feed request, which tells the cancel test that an
     * expansion is mid-download.
     */
    private volatile CountDownLatch feedRequested = new CountDownLatch(1);
    /**
     * A count of zero makes the server's await return at once; the cancel test swaps in a count of
     * one to hold the response. Both latches are volatile because the server thread reads them.
     */
    private volatile CountDownLatch feedReleased = new CountDownLatch(0);

    public PlaylistManagerTest(Class<? extends IntentService> managerClass, String screen, String statusReader) {
        this.managerClass = managerClass;
        // For example
        // "com.ixlerel.dev14664.app134629.Audioplayer_1579677950_5910b7ed15.PlaylistManager."
        // followed by "action.SAVE" or "broadcast.ERROR".
        this.prefix = "com.ixlerel.dev14664.app134629." + screen + ".PlaylistManager.";
        this.statusReader = statusReader;
    }

    @Before
    public void setUp() throws Exception {
        // Binds the fixed port that the feed enclosures and the live track name; tearDown stops
        // the server so the next test can bind it again.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 48765), 0);
        server.createContext("/podcast.xml", exchange -> {
            feedRequested.countDown();
            try {
                // Waits at most 10 seconds; an interruption falls through and still sends the
                // feed.
                feedReleased.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers the five broadcast names under this manager's prefix, so broadcasts from the
        // other managers are not collected.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The current playlist is static and survives between tests, so each test resets it to the
        // same two tracks; the null receiver works because the method is static.
        managerClass.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, twoTracks());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fills the builder's items, then copies them into a Playlist: an asset track and a live
     * stream on the local server.
     */
    private static Playlist twoTracks() {
        Playlist playlist = new Playlist.PlaylistBuilder("list-id", "list-name");
        playlist.items.add(new AudioItem("track1.wav", "First", "One", AudioItem.TrackType.ASSET));
        playlist.items.add(new AudioItem("http://127.0.0.1:48765/live", "Live", "Two", AudioItem.TrackType.LIVE_STREAM));
        return new Playlist(playlist);
    }

    private Intent intent(String action) {
        // Explicit component plus prefixed action, e.g. prefix + "action.LOAD".
        return new Intent(prefix + "action." + action, null, RuntimeEnvironment.getApplication(), managerClass);
    }

    private IntentServiceController<? extends IntentService> handle(Intent intent) {
        // handleIntent runs onHandleIntent synchronously on the test thread; the idle afterwards
        // lets LocalBroadcastManager deliver what was sent, so broadcasts is current before any
        // assertion.
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(managerClass, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * onHandleIntent is protected, so it is reached by reflection; this path lets a test run it on
     * its own thread or feed a second intent to the same instance.
     */
    private void onHandleIntent(IntentService service, Intent intent) {
        try {
            java.lang.reflect.Method onHandleIntent = managerClass.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private PlaylistStatus status() throws Exception {
        // The reader is static, hence the null target, and takes the application as its
        // ContextWrapper.
        java.lang.reflect.Method reader = managerClass.getDeclaredMethod(statusReader, ContextWrapper.class);
        reader.setAccessible(true);
        return (PlaylistStatus) reader.invoke(null, RuntimeEnvironment.getApplication());
    }

    private Playlist current() throws Exception {
        java.lang.reflect.Method getter = managerClass.getDeclaredMethod("getCurrentPlaylist");
        getter.setAccessible(true);
        return (Playlist) getter.invoke(null);
    }

    private String lastBroadcast() {
        // Keeps only the text after the last dot, so "...broadcast.PLAYLIST_SAVED" becomes
        // "PLAYLIST_SAVED"; it throws if nothing has been received yet.
        String action = broadcasts.get(broadcasts.size() - 1).getAction();
        return action.substring(action.lastIndexOf('.') + 1);
    }

    @Test
    public void saveWritesTheListAndLoadReadsItBack() throws Exception {
        // The name is relative to the files directory and includes a subdirectory that does not
        // exist beforehand.
        handle(intent("SAVE").putExtra(EXTRA + "FILENAME", "lists/saved.json"));
        assertEquals(PlaylistStatus.SAVED, status());
        assertEquals("PLAYLIST_SAVED", lastBroadcast());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "lists/saved.json").exists());

        // Clearing the static list means any list present after LOAD must have come from the file.
        managerClass.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, (Playlist) null);
        handle(intent("LOAD").putExtra(EXTRA + "FILENAME", "lists/saved.json"));
        assertEquals(PlaylistStatus.FRESH, status());
        assertEquals("PLAYLIST_LOADED", lastBroadcast());
        assertEquals("list-id", broadcasts.get(broadcasts.size() - 1).getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist loaded = current();
        assertEquals("list-name", loaded.name);
        assertEquals(2, loaded.size());
        assertEquals("http://127.0.0.1:48765/live", loaded.items.get(1).uri);
        assertEquals(AudioItem.TrackType.LIVE_STREAM, loaded.items.get(1).type);

        // SAVE with no FILENAME extra is expected to fail with ERROR_SAVING and an ERROR
        // broadcast.
        handle(intent("SAVE"));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
        assertEquals("ERROR", lastBroadcast());
    }

    @Test
    public void aMissingUnreadableOrTooOldFileIsNotLoaded() throws Exception {
        handle(intent("LOAD").putExtra(EXTRA + "FILENAME", "lists/missing.json"));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
        assertEquals("PLAYLIST_NOT_LOADED", lastBroadcast());
        assertEquals("NOT_FOUND", broadcasts.get(broadcasts.size() - 1).getStringExtra(EXTRA + "STATUS"));

        // A lone brace is unparseable JSON, which should yield ERROR_LOADING rather than
        // NOT_FOUND.
        java.nio.file.Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.json").toPath(), "{".getBytes());
        handle(intent("LOAD").putExtra(EXTRA + "FILENAME", "broken.json"));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertEquals("ERROR_LOADING", broadcasts.get(broadcasts.size() - 1).getStringExtra(EXTRA + "STATUS"));

        handle(intent("SAVE").putExtra(EXTRA + "FILENAME", "old.json"));
        // After 20 ms the file is older than the 5 ms MAX_AGE_MILLISECS passed next, so the load
        // reports STALE.
        Thread.sleep(20);
        handle(intent("LOAD").putExtra(EXTRA + "FILENAME", "old.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L));
        assertEquals(PlaylistStatus.STALE, status());
        assertEquals("PLAYLIST_NOT_LOADED", lastBroadcast());
    }

    private Intent expandIntent() {
        // One screen's resource arrays serve every manager, and SAVE_AFTER_EXPANDING makes the
        // expansion end with a save to expanded.json.
        return intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1579709692_43d4bbaea8_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1579709692_43d4bbaea8_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1579709692_43d4bbaea8_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1579709692_43d4bbaea8_track_types)
                .putExtra(EXTRA + "FILENAME", "expanded.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    @Test
    public void expandAddsTheFeedsEpisodesAndSaves() throws Exception {
        handle(expandIntent());
        // Searched rather than taken as the last broadcast, because the save after expanding sends
        // its own broadcast later.
        assertTrue(broadcasts.stream().anyMatch(b -> b.getAction().endsWith("PLAYLIST_EXPANDED")));
        Playlist expanded = current();
        assertEquals("list-id", expanded.id);
        // Four items: the feed's two episodes lead at indices 0 and 1, the seeded id is kept, and
        // index 2 holds "First Song".
        assertEquals(4, expanded.size());
        assertEquals("Episode 1", expanded.items.get(0).title);
        assertEquals("http://127.0.0.1:48765/e2.mp3", expanded.items.get(1).uri);
        assertEquals("First Song", expanded.items.get(2).title);
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "expanded.json").exists());
    }

    @Test
    public void cancelStopsARunningExpansionAndLaterLoads() throws Exception {
        // Replaced before the request is made, so the server holds the feed until the test
        // releases it.
        feedReleased = new CountDownLatch(1);
        // Only created, not handled, so the worker thread below can run onHandleIntent on this
        // instance.
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(managerClass, expandIntent()).create();
        // The service's worker thread: a second thread, so that the test's main thread can cancel.
        Thread worker = new Thread(() -> onHandleIntent(controller.get(), expandIntent()));
        worker.start();
        // Once the server has the request, the expansion is blocked mid-download, so the status
        // must read EXPANDING.
        assertTrue(feedRequested.await(10, TimeUnit.SECONDS));
        assertEquals(PlaylistStatus.EXPANDING, status());
        // Sent on the test thread while the worker is still inside onHandleIntent, as a second
        // start command would arrive.
        controller.get().onStartCommand(intent("CANCEL"), 0, 2);
        // Released only after CANCEL, so the worker resumes and meets the cancel request before
        // finishing.
        feedReleased.countDown();
        worker.join(10000);
        // Drains the broadcasts the worker posted so lastBroadcast sees the ERROR.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertEquals("ERROR", lastBroadcast());

        // The same instance, whose cancel flag stays set, takes the next LOAD.
        onHandleIntent(controller.get(), intent("LOAD").putExtra(EXTRA + "FILENAME", "lists/missing.json"));
        // The flag left from the cancel turns this LOAD into CANCELLED_LOADING instead of
        // NOT_FOUND.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
    }
}
