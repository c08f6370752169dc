/*
 * Runs every test once per player screen class through the parameterized runner, with
 * ScreenHarness building the screen as the app starts it along with the audio and cache services
 * it binds. run() lets those services and the main looper finish pending work; tap, playRow and
 * choose call it, so their results are in place before assertions. Tests cover the control bar,
 * shuffle and repeat kept in the screen's SharedPreferences, the options menu, setting a track as
 * a sound behind the write-settings and storage permissions, row-menu downloads through the cache
 * service, and one screen taking the player over from the other. Track rows are found by type
 * through indexOf rather than by fixed positions.
 */
package com.ixlerel.dev14664.app134629;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

/** The two whole player screens, each started as the app starts it, with the services they use. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Taken from the harness, so actions and preference names match what it uses.
     */
    static final String P = ScreenHarness.P;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The name pattern puts each screen class in the test names.
        return Arrays.asList(new Object[][] {
                {Audioplayer_1579708793_56ffcf9b95.class}, {Audioplayer_1579709692_43d4bbaea8.class}});
    }

    private final Class<? extends AndromoActivity> screenClass;
    private ScreenHarness h;
    private Application app;
    private AudioService audio;
    private AudioCacheService cache;
    private AndromoActivity screen;
    private RecyclerView list;

    public PlayerScreenTest(Class<? extends AndromoActivity> screenClass) {
        this.screenClass = screenClass;
    }

    @Before
    public void setUp() throws Exception {
        // A fresh harness per test; the shuffle test also closes it and calls setUp again to
        // reopen the screen.
        h = new ScreenHarness(screenClass);
        app = h.app;
        audio = h.audio;
        cache = h.cache;
        screen = h.screen;
        list = h.list;
    }

    @After
    public void tearDown() {
        h.close();
    }

    private void run() {
        h.run();
    }

    private int indexOf(AudioItem.TrackType type) {
        return h.indexOf(type);
    }

    /**
     * Clicks, then runs the services so the effect is in place before the caller checks it.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The row must already be laid out; the click plays that row's track.
     */
    private void playRow(int index) {
        list.getLayoutManager().findViewByPosition(index).performClick();
        run();
    }

    /**
     * Scans every service started so far without popping any and returns the first whose action
     * matches.
     */
    private Intent findStarted(String action) {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private ScreenHarness.TestContextMenu rowMenu(int index) {
        return h.rowMenu(index);
    }

    private MenuItem entry(ScreenHarness.TestContextMenu menu, int titleId) {
        return h.entry(menu, titleId);
    }

    private void choose(ScreenHarness.TestContextMenu menu, int titleId) {
        h.choose(menu, titleId);
    }

    @Test
    public void opensWithItsPlaylistAndATapPlaysATrack() {
        // Each screen's playlist has four rows.
        assertEquals(4, list.getAdapter().getItemCount());
        int asset = indexOf(AudioItem.TrackType.ASSET);
        playRow(asset);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(audio.getPlaylist().getItem(asset).title, text(R.id.track_title));
        // The asset track lasts three minutes: 180000 ms becomes 180 s, 3 minutes and 0 seconds,
        // shown as "3:00".
        assertEquals("3:00", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // After three seconds of looper time the elapsed time has moved past 0:00 but is still
        // under ten seconds, and the seek bar has advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(R.id.time_current).startsWith("0:0"));
        assertFalse("0:00".equals(text(R.id.time_current)));
        assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() > 0);
    }

    @Test
    public void theControlBarPausesPlaysStepsStopsAndSeeks() {
        int asset = indexOf(AudioItem.TrackType.ASSET);
        playRow(asset);
        tap(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        tap(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        assertEquals(asset, audio.getPlaylist().getCurrentIndex());

        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // The seek bar's progress is in milliseconds: 60000 ms becomes 60 s, shown as "1:00".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        run();
        assertTrue(audio.getCurrentPosition() >= 60000);
        assertEquals("1:00", text(R.id.time_current));

        tap(R.id.next);
        // Next wraps around the four tracks, so stepping from the last goes to index 0.
        assertEquals((asset + 1) % 4, audio.getPlaylist().getCurrentIndex());
        tap(R.id.prev);
        assertEquals(asset, audio.getPlaylist().getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        // Stop comes from the options menu and clears the shown title.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.stop)));
        run();
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void theOldScreenStopsBlinkingAfterARotation() {
        playRow(indexOf(AudioItem.TrackType.ASSET));
        // Screen 1579708793 blinks the elapsed time while paused, 1579709692 while playing.
        if (screenClass == Audioplayer_1579708793_56ffcf9b95.class) {
            tap(R.id.pause);
        }
        // Keeps the view from before the rotation to watch it afterwards.
        View oldTime = screen.findViewById(R.id.time_current);
        h.controller.recreate();
        run();
        // Over three half-second ticks the old view's visibility never changes, so nothing still
        // blinks it.
        int shown = oldTime.getVisibility();
        for (int tick = 0; tick < 3; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(shown, oldTime.getVisibility());
        }
    }

    @Test
    public void shuffleAndRepeatCycleAndAreKept() {
        // Both modes are read back from this preferences file, under PLAYLIST_MODE and
        // REPEAT_MODE.
        android.content.SharedPreferences modes = screen.getSharedPreferences(P + "AudioActivity", 0);
        tap(R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE", modes.getString("PLAYLIST_MODE", null));
        tap(R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals("SEQUENTIAL", modes.getString("PLAYLIST_MODE", null));

        ImageButton repeat = screen.findViewById(R.id.indicator_repeat);
        // The arrays follow the tap order: repeat cycles one track, all tracks, off, and both
        // all-tracks and off use the plain repeat icon.
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        int[] icons = {R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp};
        String[] stored = {"ONE_TRACK", "ALL_TRACKS", "OFF"};
        for (int i = 0; i < 3; i++) {
            tap(R.id.indicator_repeat);
            assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
            assertEquals(stored[i], modes.getString("REPEAT_MODE", null));
        }
        // The options menu sets the modes directly rather than stepping through the cycle.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
        assertEquals("ALL_TRACKS", modes.getString("REPEAT_MODE", null));
        assertEquals("SHUFFLE", modes.getString("PLAYLIST_MODE", null));
    }

    @Test
    public void shuffleChosenBeforeTheScreenIsReopenedStillShuffles() throws Exception {
        // Shuffle is turned on before the screen is closed and opened again.
        tap(R.id.indicator_shuffle);
        // A shuffled order can come out as the list's own by chance, but not on a dozen reopenings.
        boolean shuffled = false;
        for (int reopened = 0; reopened < 12 && !shuffled; reopened++) {
            h.close();
            setUp();
            playRow(0);
            for (int step = 1; step < 4; step++) {
                tap(R.id.next);
                // Played in order from row 0, step n would land on index n, so any other index
                // means the order is shuffled.
                shuffled |= audio.getPlaylist().getCurrentIndex() != step;
            }
        }
        assertTrue(shuffled);
    }

    /** On a phone 360dp wide, the action bar has room for Refresh beside Share and the overflow. */
    @Test
    @Config(qualifiers = "w360dp")
    public void theOptionsMenuSharesRefreshesAndFindsTheTrack() {
        // With nothing playing, Go to current track still reports the item handled and shows the
        // no-current-track toast.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track)));
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        int asset = indexOf(AudioItem.TrackType.ASSET);
        playRow(asset);
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with the listening-to string for the playing track's title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                screen.getString(R.string.listening_to, audio.getPlaylist().getItem(asset).title)));

        // In a list one row high, Go to current track brings the playing row into view.
        tap(R.id.next);
        // A list 10 px high shows a single row.
        list.layout(0, 0, 480, 10);
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track)));
        // Measuring and laying out again applies the scroll the menu item asked for.
        list.measure(0, 0);
        list.layout(0, 0, 480, 10);
        assertEquals(asset + 1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // Only the podcast screen's list is expandable, so only it offers refresh.
        if (screenClass == Audioplayer_1579709692_43d4bbaea8.class) {
            assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
            // Peeked rather than popped, so run() still gets the EXPAND request.
            Intent expand = shadowOf(app).peekNextStartedService();
            assertEquals(P + "Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.EXPAND", expand.getAction());
            Menu bar = ((Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
            // Refresh is shown as an action view inside the toolbar's menu, not moved into the
            // overflow.
            assertTrue(MenuItemCompat.getActionView(bar.findItem(R.id.refresh)).getParent() instanceof ActionMenuView);
            run();
            assertEquals(4, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aTrackIsSetAsRingtoneNotificationOrAlarmSound() {
        int asset = indexOf(AudioItem.TrackType.ASSET);
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the write-settings app op refused, choosing the alarm sound shows a dialog whose
        // positive button opens the settings screen for a result.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(rowMenu(asset), R.string.audio_context_menu_alarm_sound);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // With write settings allowed but storage not yet granted, the screen asks for
        // WRITE_EXTERNAL_STORAGE.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        choose(rowMenu(asset), R.string.audio_context_menu_notification_sound);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-element array lets the receiver hand the set sound's URI back to the test.
        final String[] set = new String[1];
        IntentFilter filter = new IntentFilter(P + "SetRingtoneService.RINGTONE_SET");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                set[0] = intent.getStringExtra(P + "SetRingtoneService.RINGTONE_URI");
            }
        }, filter);
        choose(rowMenu(asset), R.string.audio_context_menu_notification_sound);
        // The URI broadcast by the ringtone service points to a media row marked as a notification
        // sound and not as a ringtone.
        try (Cursor sound = app.getContentResolver().query(Uri.parse(set[0]),
                new String[] {MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(sound.moveToFirst());
            assertEquals(1, sound.getInt(0));
            assertEquals(0, sound.getInt(1));
        }
        // The same row menu also shares the track through ACTION_SEND.
        choose(rowMenu(asset), R.string.audio_context_menu_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void theRowMenuDownloadsPlaysAndRemovesThroughTheServices() {
        int remote = indexOf(AudioItem.TrackType.REMOTE_FILE);
        String uri = audio.getPlaylist().getUri(remote);
        // Until the downloader runs, the queued track offers its cancel, which goes to the downloader.
        assertTrue(screen.onContextItemSelected(entry(rowMenu(remote), R.string.audio_context_menu_queue_download)));
        assertTrue(screen.onContextItemSelected(entry(rowMenu(remote), R.string.audio_context_menu_cancel_download)));
        assertNotNull(findStarted(P + "FileDownloader.action.CANCEL"));
        run();
        assertTrue(cache.isDownloaded(uri));
        // Once downloaded, the row menu offers Remove download.
        assertNotNull(entry(rowMenu(remote), R.string.audio_context_menu_remove_download));

        // The rows' cache states follow the files: a file gone behind the cache's back is no longer downloaded.
        new java.io.File(cache.getFilePath(uri)).delete();
        // A LOADED broadcast sent by hand makes the screen check its rows against the files again.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(P + "AudioCache.broadcast.LOADED").addCategory(Intent.CATEGORY_DEFAULT));
        for (int i = 0; i < 50 && cache.isDownloaded(uri); i++) {
            run();
        }
        assertFalse(cache.isDownloaded(uri));
        choose(rowMenu(remote), R.string.audio_context_menu_queue_download);
        // Queued again after the file is gone, the track is downloaded once choose has run the
        // services.
        assertTrue(cache.isDownloaded(uri));

        choose(rowMenu(remote), R.string.audio_context_menu_play);
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        // Played from the cache, the track is not streamed.
        assertFalse(audio.isStreaming());
        choose(rowMenu(remote), R.string.audio_context_menu_pause);
        assertEquals(AudioService.PlaybackState.Paused, audio.getState());
        choose(rowMenu(remote), R.string.audio_context_menu_reset_position);
        choose(rowMenu(remote), R.string.audio_context_menu_stop);
        assertEquals(AudioService.PlaybackState.Stopped, audio.getState());

        choose(rowMenu(remote), R.string.audio_context_menu_remove_download);
        // The removal finishes after several rounds of run(), so the loop repeats it up to 50
        // times.
        for (int i = 0; i < 50 && cache.isDownloaded(uri); i++) {
            run();
        }
        assertFalse(cache.isDownloaded(uri));

        choose(rowMenu(remote), R.string.audio_context_menu_download_and_play);
        assertTrue(cache.isDownloaded(uri));
        // Download and play selects the remote row and starts playing it.
        assertEquals(remote, audio.getPlaylist().getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
    }

    @Test
    public void downloadAndPlayTakesThePlayerOverFromTheOtherScreensList() {
        int remote = indexOf(AudioItem.TrackType.REMOTE_FILE);
        Class<? extends AndromoActivity> otherClass = screenClass == Audioplayer_1579708793_56ffcf9b95.class
                ? Audioplayer_1579709692_43d4bbaea8.class : Audioplayer_1579708793_56ffcf9b95.class;
        ActivityController<? extends AndromoActivity> other = Robolectric.buildActivity(otherClass).setup();
        run();
        RecyclerView otherList = other.get().findViewById(R.id.recycler);
        // The other screen's list is measured and laid out so its first row exists to be clicked.
        otherList.measure(0, 0);
        otherList.layout(0, 0, 480, 2000);
        otherList.getLayoutManager().findViewByPosition(0).performClick();
        run();
        // The playlist id is the class name of the screen whose row started playback.
        assertEquals(otherClass.getName(), audio.getPlaylist().id);

        choose(rowMenu(remote), R.string.audio_context_menu_download_and_play);
        // Download and play on this screen switches the player back to this screen's playlist.
        assertEquals(screenClass.getName(), audio.getPlaylist().id);
        assertEquals(remote, audio.getPlaylist().getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, audio.getState());
        // The other screen is ended here, since the harness closes only its own.
        other.pause().stop().destroy();
    }

    @Test
    public void aDownloadGoesOnWhileTheScreenIsAway() {
        int remote = indexOf(AudioItem.TrackType.REMOTE_FILE);
        String uri = audio.getPlaylist().getUri(remote);
        assertTrue(screen.onContextItemSelected(entry(rowMenu(remote), R.string.audio_context_menu_queue_download)));
        // Pausing and stopping the screen does not stop the queued download, which completes
        // during run().
        h.controller.pause().stop();
        run();
        assertTrue(cache.isDownloaded(uri));
        // Each start starts the cache service before it binds it, so the unbind does not end it.
        h.controller.restart().start();
        assertNotNull(findStarted(P + "AudioCache.action.START"));
        h.controller.resume();
        run();
        // On returning, the row menu shows the download as finished.
        assertNotNull(entry(rowMenu(remote), R.string.audio_context_menu_remove_download));
    }

    @Test
    public void aMenuChoiceForAMissingTrackShowsItsError() {
        // A hand-built item with group 4 and id 99, which matches no selected track.
        RoboMenuItem shareMissing = new RoboMenuItem(99);
        shareMissing.setGroupId(4);
        // The screen still reports the item as handled and shows the could-not-get-selected-item
        // toast.
        assertTrue(screen.onContextItemSelected(shareMissing));
        assertEquals(screen.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
    }
}
