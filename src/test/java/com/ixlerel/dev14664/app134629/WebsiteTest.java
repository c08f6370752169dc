/*
 * Checks the website screen's WebView wiring under Robolectric: its first page, how its
 * WebViewClient routes links to other apps, load errors, refresh and Back, geolocation prompts and
 * downloads. Each test gets a fresh activity from openScreen and calls the client, chrome client
 * and download listener the screen installed on its WebView directly. Results are read back from
 * the shadow's last loaded URL, the next started intent, or the latest toast or dialog.
 * Robolectric starts no real activities, so started intents are only recorded for inspection.
 */
package com.ixlerel.dev14664.app134629;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * Captured once per test so helpers and tests drive the same WebView and client the screen
     * installed.
     */
    private Website_1579711739_a435f8d0da activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void openScreen() {
        // setup runs create, start and resume, so the WebView is configured and has loaded its
        // first URL before any test reads it.
        activity = Robolectric.buildActivity(Website_1579711739_a435f8d0da.class).setup().get();
        webView = activity.findViewById(R.id.webView1);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();
    }

    private Intent route(String url) {
        // Fails the test unless the client claims the URL, then returns the intent it started, or
        // null when none was started.
        assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensItsContentPageOrTheNavigationPage() {
        // With no extra the screen loads the URL held in its content string resource.
        assertEquals(activity.getString(R.string.Website_1579711739_a435f8d0da_webview_content), shadowWebView.getLastLoadedUrl());
        Intent intent = new Intent().putExtra("com.ixlerel.dev14664.app134629.NAVIGATION_PAGE", "/index.html");
        Website_1579711739_a435f8d0da page = Robolectric.buildActivity(Website_1579711739_a435f8d0da.class, intent).setup().get();
        assertEquals("file:///android_asset/Website_1579711739_a435f8d0da/index.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheirAppsAndPagesStay() {
        // Plain web URLs return false so the WebView navigates to them in place.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));
        Intent dial = route("tel:+1 555-0100");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is normalised: "+1 555-0100" loses its spaces and dash, and the plus sign is
        // percent-encoded, giving "%2B15550100".
        assertEquals("tel:%2B15550100", dial.getData().toString());
        // These schemes go out as ACTION_VIEW with the exact URL as data.
        for (String url : new String[] {"mailto:info@example.com", "geo:0,0?q=park", "market://details?id=x", "vnd.youtube:abc"}) {
            Intent view = route(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getData().toString());
        }
        // smsto opens a SENDTO intent while sms opens a view intent.
        assertEquals(Intent.ACTION_SENDTO, route("smsto:5550100").getAction());
        assertEquals(Intent.ACTION_VIEW, route("sms:5550100").getAction());
        // An intent: URL is parsed, so its package field picks the target app.
        assertEquals("com.example.scanner", route("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end").getPackage());
    }

    @Test
    public void aLinkNoAppTakesShowsItsToast() {
        // With activity checking on, starting an intent no app resolves throws, which the screen
        // must turn into a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        route("mailto:info@example.com");
        assertEquals(activity.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
        route("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        assertEquals(activity.getString(R.string.failed_to_open_url, "intent://scan/"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageIsBlankedAndRetryReloadsIt() {
        String failing = "http://127.0.0.1:9/page";
        client.onPageStarted(webView, failing, null);
        // An error for another URL than the page that started leaves the loaded page alone.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:9/other.css");
        assertEquals(activity.getString(R.string.Website_1579711739_a435f8d0da_webview_content), shadowWebView.getLastLoadedUrl());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", failing);
        // An error for the started page swaps in about:blank and shows a dialog whose positive
        // button reloads the failing URL.
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failing, shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsTheLastRealPageAndBackWalksHistory() {
        client.onPageStarted(webView, "http://127.0.0.1:9/last", null);
        // Idling lets the options menu build, so the refresh item's action view sits in the action
        // bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MenuItemCompat.getActionView(activity.refreshItem).getParent() instanceof ActionMenuView);
        client.onPageStarted(webView, "about:blank", null);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
        assertEquals("http://127.0.0.1:9/last", shadowWebView.getLastLoadedUrl());
        // With history available, Back goes back inside the WebView and consumes the key.
        shadowWebView.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        // Once the page's renderer is gone, Back leaves the screen.
        client.onRenderProcessGone(webView, null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Still 1: once the renderer has gone, Back no longer calls goBack.
        assertEquals(1, shadowWebView.getGoBackInvocations());
    }

    @Test
    public void locationIsDeniedWhileGeolocationIsOff() {
        // Both start true, so the asserts fail unless the callback was called with false for allow
        // and retain.
        final boolean[] answer = {true, true};
        shadowWebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
                answer[1] = retain;
            }
        });
        assertFalse(answer[0]);
        assertFalse(answer[1]);
    }

    @Test
    public void aDownloadGoesToAnAppForItsTypeElseToTheBrowser() {
        String url = "http://127.0.0.1:9/song.mp3";
        // The first download carries the audio/mpeg type, so an app registered for that type would
        // receive it.
        shadowWebView.getDownloadListener().onDownloadStart(url, "agent", "", "audio/mpeg", 10);
        Intent typed = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/mpeg", typed.getType());

        // With checking on, no app takes audio/mpeg; a browser registered for http VIEW intents
        // must then get the plain URL with no type.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, pages);
        shadowWebView.getDownloadListener().onDownloadStart(url, "agent", "", "audio/mpeg", 10);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        assertEquals(null, opened.getType());
    }
}
