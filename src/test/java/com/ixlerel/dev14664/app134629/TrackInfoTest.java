/*
 * Runs the same track-info checks against each of four audio player screens under Robolectric,
 * with a fresh ScreenHarness built in setUp and closed in tearDown. Media metadata is faked so any
 * file descriptor resolves to one data source carrying artist, album, year and genre tags, which
 * the asset tests expect to see in the dialog. Each test chooses the Track info row menu item,
 * then pumps the main looper and polls until an AlertDialog shows, since the dialog appears only
 * after queued work runs. Live stream tests also set the harness's status page and latches to
 * shape and time the status fetch.
 */
package com.ixlerel.dev14664.app134629;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The track info dialog on each of the four player screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * The name pattern {0} labels each run with its screen class, so a failure report shows which
     * screen broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row is one constructor argument list, so four rows make every test method run four
        // times.
        return Arrays.asList(new Object[][] {
                {Audioplayer_1579708793_56ffcf9b95.class}, {Audioplayer_1579709692_43d4bbaea8.class},
                {Audioplayer_1579709964_d4af2ea87e.class}, {Audioplayer_1579710940_e88c0f5a7b.class}});
    }

    /**
     * Set once per run by the runner and used only to pick the screen the harness builds.
     */
    private final Class<? extends AndromoActivity> screenClass;
    private ScreenHarness h;

    public TrackInfoTest(Class<? extends AndromoActivity> screenClass) {
        this.screenClass = screenClass;
    }

    @Before
    public void setUp() throws Exception {
        // Maps every file descriptor and offset to the key "asset", so whichever asset file a
        // screen opens, the retriever finds the tags registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource("asset");
        // The strings asserted in the asset and rotation tests come from these four tags, so
        // changing one means changing its assertion.
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");
        h = new ScreenHarness(screenClass);
    }

    @After
    public void tearDown() {
        h.close();
    }

    /** Chooses Track info on the row and waits for the info dialog; null when none shows. */
    private AlertDialog openTrackInfo(int index) throws InterruptedException {
        // Choosing the item only starts the work; the dialog appears once the main looper runs
        // what was posted.
        h.choose(h.rowMenu(index), R.string.audio_context_menu_track_info);
        // Up to 200 rounds of idling plus a 10 ms sleep, about two seconds, before giving up with
        // null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // The isShowing check skips an AlertDialog that was created earlier and already
            // dismissed.
            if (latest instanceof AlertDialog && latest.isShowing()) {
                return (AlertDialog) latest;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Closes the info dialog for good: Robolectric prepares a screen's managed dialog only when it
     * creates it, where Android prepares it on every show.
     */
    private void close(Dialog dialog) {
        dialog.dismiss();
        // Removing the dialog, not just dismissing it, makes the next show create it again and so
        // fill it with fresh data.
        h.screen.removeDialog(2);
    }

    private static String shown(Dialog dialog, int textId) {
        TextView text = dialog.findViewById(textId);
        // Returns null for a view that is not visible, so tests can assert that a section with no
        // data is hidden rather than blank.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void anAssetsTagsShowAndEmptySectionsHide() throws Exception {
        int asset = h.indexOf(AudioItem.TrackType.ASSET);
        AudioItem item = h.playlist().getItem(asset);
        AlertDialog dialog = openTrackInfo(asset);
        assertEquals("The Artist", shown(dialog, R.id.artist_text));
        assertEquals("The Album", shown(dialog, R.id.album_text));
        // Either field is accepted because screens differ in which of year and genre they show.
        String yearOrGenre = shown(dialog, R.id.year_text) != null ? shown(dialog, R.id.year_text) : shown(dialog, R.id.genre_text);
        // Screen 1579708793 reads no year or genre; the others show one of them.
        assertTrue(yearOrGenre, screenClass == Audioplayer_1579708793_56ffcf9b95.class
                ? yearOrGenre == null : "1999".equals(yearOrGenre) || "Jazz".equals(yearOrGenre));
        // An asset is not a live stream, so its stream status section must be hidden.
        assertEquals(null, shown(dialog, R.id.shoutcast_text));
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().contains(item.title));
        // The track's about text may land in the description or the URL section, so both are
        // accepted.
        String about = shown(dialog, R.id.description_text) != null ? shown(dialog, R.id.description_text) : shown(dialog, R.id.url_text);
        assertTrue(about, item.description.equals(about) || item.uri.equals(about));
    }

    @Test
    public void aLiveStreamShowsItsStatusAndAFailedPageIsRemembered() throws Exception {
        int live = h.indexOf(AudioItem.TrackType.LIVE_STREAM);
        AlertDialog dialog = openTrackInfo(live);
        String status = shown(dialog, R.id.shoutcast_text);
        // The 5, 4 and 128 must match the status page the harness serves by default, formatted
        // through the same string resources the screen uses.
        assertTrue(status, status.contains(h.screen.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains(h.screen.getString(R.string.metadata_current_listeners, 5, 4)));
        assertTrue(status, status.contains(h.screen.getString(R.string.metadata_bitrate, 128)));
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().contains("Song Title"));
        close(dialog);

        // A page with no status in it makes this fetch fail; the later open must then hide the
        // status section without asking for the page again.
        h.statusPage = "<html><body>no status here</body></html>";
        dialog = openTrackInfo(live);
        close(dialog);
        // Count taken after the failed fetch; equal counts at the end prove the failure was
        // remembered rather than retried.
        int requests = h.statusRequests.get();
        dialog = openTrackInfo(live);
        assertEquals(null, shown(dialog, R.id.shoutcast_text));
        assertEquals(requests, h.statusRequests.get());
    }

    /**
     * Recreates the screen as a rotation does. Android then shows again the managed dialog that
     * was open, preparing it anew; Robolectric leaves that to the test.
     */
    private void rotate(int openDialog) {
        // recreate replaces the activity, and get() returns the new instance, so showDialog goes
        // to the screen now in front.
        h.controller.recreate();
        h.controller.get().showDialog(openDialog);
    }

    @Test
    public void theShownInfoOutlivesARotation() throws Exception {
        AlertDialog dialog = openTrackInfo(h.indexOf(AudioItem.TrackType.ASSET));
        String title = shown(dialog, R.id.title_text);
        // Passes the same id the close helper removes for the info dialog, so the new screen
        // reshows that dialog.
        rotate(2);
        AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different dialog object that still shows the same title and tags means the screen kept
        // the fetched info across recreation.
        assertTrue(restored != dialog && restored.isShowing());
        assertEquals(title, shown(restored, R.id.title_text));
        assertEquals("The Artist", shown(restored, R.id.artist_text));
    }

    @Test
    public void aRotationWhileLoadingCancelsTheOldFetchAndStartsAgain() throws Exception {
        // Set before choosing the item so the status reply is held until the countDown after the
        // rotation.
        h.statusReleased = new CountDownLatch(1);
        h.choose(h.rowMenu(h.indexOf(AudioItem.TrackType.LIVE_STREAM)), R.string.audio_context_menu_track_info);
        // Waits up to ten seconds for the first status request, so the rotation happens mid-fetch.
        assertTrue(h.statusRequested.await(10, TimeUnit.SECONDS));
        rotate(3);
        h.statusReleased.countDown();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // By now the old screen's fetch would have delivered too.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Two requests: the one from the old screen and the one the new screen started again.
        assertEquals(2, h.statusRequests.get());
        int infoDialogs = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            infoDialogs += shown instanceof AlertDialog ? 1 : 0;
        }
        // Exactly one info dialog and no toast mean the old screen's fetch showed nothing and its
        // cancellation was not reported as a failure.
        assertEquals(1, infoDialogs);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingFailuresAndNoTrackEndTheFetch() throws Exception {
        h.statusReleased = new CountDownLatch(1);
        h.choose(h.rowMenu(h.indexOf(AudioItem.TrackType.LIVE_STREAM)), R.string.audio_context_menu_track_info);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(h.statusRequested.await(10, TimeUnit.SECONDS));
        // Cancelled while the reply is held, so the release below must not lead to an info dialog.
        progress.cancel();
        h.statusReleased.countDown();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        int asset = h.indexOf(AudioItem.TrackType.ASSET);
        // Pointing the playlist at folder "missing" takes the failure path; the dialog must still
        // open with the playlist's title, and the cancelled progress dialog must stay closed.
        h.playlist().folder = "missing";
        AlertDialog dialog = openTrackInfo(asset);
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().contains(h.playlist().getItem(asset).title));
        assertFalse(progress.isShowing());
        close(dialog);

        // Showing dialog 3 directly, with no track chosen for it, must end in the
        // unable-to-get-track-info toast.
        h.screen.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(h.screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
