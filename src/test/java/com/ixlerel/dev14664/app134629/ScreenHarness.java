/*
 * Builds one player screen under Robolectric with its AudioService and AudioCacheService created
 * up front and registered as the binders that bindService hands back, so the activity's binds
 * reach these instances. A local server answers any .xml path with a feed, /7.html with a
 * replaceable status page whose reply a latch can hold, and every other path with 3000 zero bytes.
 * run() hands each recorded service start to the matching instance, or creates the IntentService
 * and calls onHandleIntent directly. The remaining helpers find the shown playlist, open a row's
 * context menu and select an entry, then run the started services again.
 */
package com.ixlerel.dev14664.app134629;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A player screen started as the app starts it: its audio and cache services bound, the services
 * it starts run as the system would, and the tracks its arrays name served from 127.0.0.1.
 */
final class ScreenHarness {
    /**
     * Prefix of the audio service's action names, e.g. P + "audio.action.START".
     */
    static final String P = "com.ixlerel.dev14664.app134629.";
    /**
     * Unlike the feed in PlaylistManagerTest, items here carry only a title and an enclosure URL.
     */
    static final String FEED = "<rss><channel>"
            + "<item><title>Episode 1</title><enclosure url=\"http://127.0.0.1:48765/e1.mp3\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:48765/e2.mp3\"/></item>"
            + "</channel></rss>";

    /** A context menu the test can read back. */
    static final class TestContextMenu extends RoboMenu implements ContextMenu {
        TestContextMenu(Context context) {
            super(context);
        }

        /**
         * Header setters store nothing, so only the added items can be read back.
         */
        @Override public ContextMenu setHeaderTitle(int titleRes) { return this; }
        @Override public ContextMenu setHeaderTitle(CharSequence title) { return this; }
        @Override public ContextMenu setHeaderIcon(int iconRes) { return this; }
        @Override public ContextMenu setHeaderIcon(android.graphics.drawable.Drawable icon) { return this; }
        @Override public ContextMenu setHeaderView(View view) { return this; }
        @Override public void clearHeader() { }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /** The SHOUTcast status page the live stream's server answers with. */
    volatile String statusPage = "<html><body>5,1,9,100,4,128,Song Title</body></html>";
    /**
     * A count of zero lets status requests answer at once; a test can swap in a held latch, and
     * close counts it down so a blocked handler ends before the server stops.
     */
    volatile CountDownLatch statusReleased = new CountDownLatch(0);
    /**
     * statusRequested fires on the first status request only, while statusRequests counts every
     * one.
     */
    final CountDownLatch statusRequested = new CountDownLatch(1);
    final AtomicInteger statusRequests = new AtomicInteger();
    final HttpServer server;
    /**
     * Both services exist before the activity starts, so their binders can be registered in the
     * constructor before any bind happens.
     */
    final ServiceController<AudioService> audioController = Robolectric.buildService(AudioService.class).create();
    final ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class).create();
    final AudioService audio = audioController.get();
    final AudioCacheService cache = cacheController.get();
    final ActivityController<? extends AndromoActivity> controller;
    final AndromoActivity screen;
    final RecyclerView list;

    ScreenHarness(Class<? extends AndromoActivity> screenClass) throws Exception {
        // Marks external storage as mounted for code that checks it before caching.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 48765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Default body: 3000 zero bytes served as audio for any path that is neither a feed
            // nor the status page.
            byte[] body = new byte[3000];
            if (path.endsWith(".xml")) {
                body = FEED.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/7.html")) {
                statusRequests.incrementAndGet();
                statusRequested.countDown();
                try {
                    statusReleased.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                body = statusPage.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Every media source reports a duration of 180000 ms, three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        // These managers' lists are static and outlive a test, so they are cleared before the
        // screen loads.
        Audioplayer_1579708793_56ffcf9b95_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1579709692_43d4bbaea8_PlaylistManager.setCurrentPlaylist(null);
        // A bind with an intent equal to this one returns this component and the audio service's
        // own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(P + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        controller = Robolectric.buildActivity(screenClass).setup();
        screen = controller.get();
        // Services started during startup are run before the list is read.
        run();
        list = screen.findViewById(R.id.recycler);
        // Measured and laid out in a 480 by 2000 box so the RecyclerView creates row views, which
        // rowMenu needs from findViewByPosition.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    /** Closes the screen and its services: the broadcast manager outlives the test, and they would keep receiving. */
    void close() {
        statusReleased.countDown();
        // The screen is torn down before its services, in the order the lifecycle runs.
        controller.pause().stop().destroy();
        audioController.destroy();
        cacheController.destroy();
        server.stop(0);
    }

    /** Starts the services the screen asked for, as the system would, until none is left. */
    void run() {
        // At most 20 rounds, each advancing the main looper 100 ms, up to two seconds of clock; it
        // returns early once no start is left.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            String name = started.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // The start id is always 1 here.
                audio.onStartCommand(started, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                // Binding is recorded beside the starts; a bind intent carries no action.
                if (started.getAction() != null) {
                    cache.onStartCommand(started, 0, 1);
                }
            } else {
                try {
                    // Each start gets a fresh IntentService instance whose onHandleIntent runs
                    // synchronously on the test thread.
                    IntentService service = (IntentService) Robolectric.buildService(
                            Class.forName(name).asSubclass(IntentService.class), started).create().get();
                    java.lang.reflect.Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, started);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** The list the screen shows. */
    Playlist playlist() {
        // The adapter's first row identifies which list is shown.
        AudioItem first = (AudioItem) ((PlaylistAdapter) list.getAdapter()).getItem(0);
        for (Playlist candidate : new Playlist[] {audio.getPlaylist(),
                Audioplayer_1579709692_43d4bbaea8_PlaylistManager.getCurrentPlaylist(),
                Audioplayer_1579709964_d4af2ea87e_PlaylistManager.getCurrentPlaylist(),
                Audioplayer_1579710940_e88c0f5a7b_PlaylistManager.getCurrentPlaylist()}) {
            // Compared by identity, so only the list instance actually shown matches, not an equal
            // copy.
            if (candidate != null && candidate.getItem(0) == first) {
                return candidate;
            }
        }
        throw new AssertionError("no list");
    }

    int indexOf(AudioItem.TrackType type) {
        Playlist playlist = playlist();
        for (int i = 0; i < playlist.size(); i++) {
            // Returns the first index holding that track type.
            if (playlist.getItem(i).type == type) {
                return i;
            }
        }
        throw new AssertionError(type);
    }

    TestContextMenu rowMenu(int index) {
        TestContextMenu menu = new TestContextMenu(screen);
        // Returns null for a row that was not laid out, so the index must be within the 2000-pixel
        // layout.
        View row = list.getLayoutManager().findViewByPosition(index);
        ((View.OnCreateContextMenuListener) list.getChildViewHolder(row)).onCreateContextMenu(menu, row, null);
        return menu;
    }

    MenuItem entry(TestContextMenu menu, int titleId) {
        // Matches by resolved title text; returns null when no entry has that title.
        String title = screen.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    void choose(TestContextMenu menu, int titleId) {
        // Fails the test if the screen does not handle the choice, then runs any service the
        // choice started.
        if (!screen.onContextItemSelected(entry(menu, titleId))) {
            throw new AssertionError("not handled");
        }
        run();
    }
}
