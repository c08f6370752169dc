/*
 * Hosts a single WebView screen that loads a configured start URL, a bundled asset page named by
 * an intent extra, or WebView state restored from a saved bundle. PageClient decides for each
 * navigation whether the WebView loads it or it is handed to another app by intent; with
 * externalHandling on, ordinary web links go out too. ChromeClient answers page geolocation
 * prompts, parking the pending callback and origin in activity fields until the permission dialog
 * or onRequestPermissionsResult settles them. Lifecycle methods pause and resume the WebView and
 * cookie syncing, and the resumed flag decides whether the offline dialog may appear.
 */
package com.ixlerel.dev14664.app134629;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website_1579711739_a435f8d0da extends AndromoActivity {
	
	/**
	 * Reads and writes the activity's geolocation fields, so a prompt's answer can arrive later in
	 * onRequestPermissionsResult.
	 */
	final class ChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With the flag false, every origin is denied at once and nothing is stored.
			if (geolocationEnabled) {
                // Both fine and coarse location must be granted; if either is missing, the runtime
                // request path runs.
                final boolean permissionsGranted = ContextCompat.checkSelfPermission(Website_1579711739_a435f8d0da.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Website_1579711739_a435f8d0da.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!permissionsGranted) {
                    // Stored because the answer comes later from the dialog or the permission
                    // result; a second prompt before then overwrites the first.
                    geoCallback = callback;
                    geoOrigin = origin;
                    final boolean accessFineLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website_1579711739_a435f8d0da.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    final boolean accessCoarseLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website_1579711739_a435f8d0da.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // The rationale flags are true when the user has denied before, so an
                    // explanation dialog is shown before asking again.
                    if (accessFineLocationRationale || accessCoarseLocationRationale) {
                        final String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Request code 1 is the one onRequestPermissionsResult
                                    // matches, and the callback stays pending until then.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website_1579711739_a435f8d0da.this, LOCATION_PERMISSIONS, 1);
                                        return;
                                    // Denies with retain false, so the page is asked again next
                                    // time.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without a button denies the same way, so the page
                        // is never left waiting.
                        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Website_1579711739_a435f8d0da.this);
                        alertBuilder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
                        return;
                    } else {
                        ActivityCompat.requestPermissions(Website_1579711739_a435f8d0da.this, LOCATION_PERMISSIONS, 1);
                        return;
                    }
                }
                // Already granted: allow, with retain false so the choice is not remembered by the
                // WebView.
                callback.invoke(origin, true, false);
            } else {
                callback.invoke(origin, false, false);
            }
		}
		
	}
	
	/**
	 * Routes every navigation through handleUrl and tracks page start, finish and load errors for
	 * the refresh item and offline dialog.
	 */
	final class PageClient extends WebViewClient {
		
		/**
		 * Last URL handled or handed off; when the WebView navigates to about:blank, handleUrl
		 * replays it.
		 */
		String lastUrl;
		
		private PageClient() {
			lastUrl = "";
		}

        /**
         * Acts only when the failing URL equals reloadUrl, the most recent main page started, so
         * errors on other URLs are ignored. The blank page replaces the error page, and the dialog
         * is shown only while the activity is resumed and not finishing.
         */
        private final void reportLoadError(final WebView view, final String failingUrl) {
            if (reloadUrl != null && reloadUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed) {
                    if (!isFinishing()) {
                        final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Website_1579711739_a435f8d0da.this);
                        alertBuilder.setTitle("No Internet connection");
                        alertBuilder.setMessage("Please check your connection and try again.");
                        alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // reloadUrl still holds the failed page because onPageStarted
                                // never stores about:blank.
                                if (reloadUrl != null) {
                                    view.loadUrl(reloadUrl);
                                }
                            }
                        });
                        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertBuilder.create().show();
                    }
                }
            }
        }

        /**
         * Records the URI, then builds the intent through LinkOpener; any exception shows a toast
         * and returns false.
         */
        private final boolean openExternal(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				final Intent intent = LinkOpener.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		
		/**
		 * A resId of 0 suppresses the toast on failure.
		 */
		private final boolean launchIntent(String action, Uri uri, int resId) {
			lastUrl = uri.toString();
			try {
				final Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (resId != 0)
					Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
			
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the loading flag and restores the refresh item, then flushes cookies to
			// storage.
			pageLoading = false;
            if (refreshItem != null)
			    android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
			CookieSyncManager.getInstance().sync();
			// Clearing history after the blank page keeps Back from stepping through it.
			if (url.equals("about:blank"))
				view.clearHistory();
		}
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is never stored, so refresh and Retry return to the real page.
			if (!url.equals("about:blank"))
				reloadUrl = url;
            pageLoading = true;
			// If the menu is not built yet, onCreateOptionsMenu applies the progress view later
			// from pageLoading.
			refreshMenuItemState();
		}

        /**
         * Older and newer error callbacks both funnel into reportLoadError.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            reportLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            final String failingUrl = request.getUrl().toString();
            reportLoadError(view, failingUrl);
        }

        /**
         * Destroys and drops the WebView; other methods check webView for null afterwards.
         * Returning true tells the system the crash was handled here.
         */
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

        /**
         * Returns true when the navigation was consumed and the WebView must not load it, false to
         * let it load. Checks run in order: app links, tel, SMS only while externalHandling is
         * off, mail, map, market and video schemes, then externalHandling for anything else.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            if (UriHelper.isAppLink(uri)) {
                if (!LinkOpener.openLink(Website_1579711739_a435f8d0da.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.describe(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The number becomes a phone URI, then is rewritten with the given constant before
                // dialling.
                final Uri extUri = UriRewriter.rewrite(UriHelper.toPhoneUri(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, extUri, R.string.dialer_not_available);
                return true;
            } else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                final Uri extUri = UriRewriter.rewrite(uri, 5432);
                openExternal(extUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                final Uri extUri = UriRewriter.rewrite(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, extUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                final Uri extUri = UriRewriter.rewrite(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, extUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                final Uri extUri = UriRewriter.rewrite(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, extUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                final Uri extUri = UriRewriter.rewrite(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, extUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (externalHandling) {
                Uri parsedUri = null;
                String parsedUrl = null;
                try {
                    if (UriHelper.isYoutubeUrl(uri)) {
                        lastUrl = url;
                        return false;
                    } else {
                        parsedUri = UriRewriter.toExternalUri(uri);
                        parsedUrl = parsedUri.toString();
                        try {
                            LinkOpener.openUrl(view.getContext(), parsedUrl);
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = parsedUrl;
                        return true;
                    }
                } catch (Exception e) {
                    if (UriHelper.isYoutubeUrl(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.formatDisplayUrl(UriHelper.describe(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    } else if (parsedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.describe(parsedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = parsedUrl;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.describe(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                    return true;
                }

            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else {
                // about:blank replays lastUrl: a scheme from the handled list is dispatched again
                // through handleUrl, anything else is loaded in the WebView. For example, lastUrl
                // "tel:123" opens the dialer again. Returns true so the blank page itself is not
                // loaded.
                if ("about:blank".equalsIgnoreCase(url)) {
                    final Uri urlUri = Uri.parse(lastUrl);
                    if (urlUri != null) {
                        final String urlScheme = urlUri.getScheme();
                        boolean handle = "andromo".equals(urlScheme) ||
                                "tel".equals(urlScheme) ||
                                "mailto".equals(urlScheme) ||
                                "geo".equals(urlScheme) ||
                                "market".equals(urlScheme) ||
                                "vnd.youtube".equals(urlScheme) ||
                                "sms".equals(urlScheme) ||
                                "smsto".equals(urlScheme);
                        if (handle)
                            handleUrl(view, urlUri);
                        else
                            view.loadUrl(lastUrl);
                    } else
                        view.loadUrl(lastUrl);
                    return true;
                } else {
                    // A plain web URL is recorded and loaded by the WebView.
                    lastUrl = url;
                    return false;
                }
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Null or empty URLs are swallowed.
            if ((url == null) || (url.equals(""))) {
                lastUrl = url;
                return true;
            }
            else {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // The request-based callback goes straight to handleUrl.
            return handleUrl(view, request.getUrl());
        }

    }


	/**
	 * Passed in this order to every permission request.
	 */
	private static String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * -1 marks the source id as not yet resolved; onCreate fills it in once.
     */
    int sourceId = -1;
	WebView webView;
	/**
	 * When true, web links open in other apps and SMS links take that external branch.
	 */
	private boolean externalHandling = false;
    private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * True between onResume and onPause; gates the offline dialog.
	 */
	private boolean resumed;
    private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Last non-blank URL whose load started; used by refresh and the Retry button.
	 */
	private String reloadUrl;

    /**
     * Static, so one checker is shared by all instances of this screen.
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    /**
     * Calls a public no-argument WebView method by name through reflection; missing or throwing
     * methods are ignored, and nothing happens once webView is null.
     */
    private void invokeWebView(String name) {
        if (webView != null)
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
    }

    MenuItem refreshItem;

    /**
     * Swaps the refresh item for the progress layout; onPageFinished swaps it back.
     */
    protected final void refreshMenuItemState() {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
	}

    @Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1579711739_a435f8d0da_activity_title);
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is checked with the "material" key.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (sourceId == -1)
            sourceId = AppNameHelper.getSourceId(this);

        setToolbarTitle(R.string.Website_1579711739_a435f8d0da_activity_title);
		// Must run before the getInstance calls in onPageFinished, onPause and onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// Geolocation is switched on only with the flag; ChromeClient checks the same flag.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookies need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// zoomEnabled drives zoom support, overview mode and wide viewport together; the on-screen
		// controls stay hidden, leaving pinch zoom.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads open in an app for the MIME type; if none exists, the URL goes to LinkOpener
        // instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    LinkOpener.openUrl(webView.getContext(), url);
                }
            }
        });

        final Intent intent = getIntent();
        String assetPage = "";
        if (intent != null) {
            assetPage = intent.getStringExtra("com.ixlerel.dev14664.app134629.NAVIGATION_PAGE");
        }
        // Without a page extra, saved state is restored if present, otherwise the configured URL
        // loads.
        if (assetPage == null || assetPage.equals("")) {
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(getString(R.string.Website_1579711739_a435f8d0da_webview_content));
        } else {
            // The extra is appended as is, so "/index.html" gives the asset path ending in
            // "/index.html"; it needs its own leading slash.
            assetPage = "file:///android_asset/Website_1579711739_a435f8d0da" + assetPage;
            webView.loadUrl(assetPage);
        }

        // Fills the content ad area; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
        // If a page is already loading when the menu is built, the progress view appears at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
            refreshMenuItemState();
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history before leaving the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
		// Preferring reloadUrl over reload() replaces a blank error page with the page that
		// failed.
		if (id == R.id.refresh) {
            if (webView != null)
                if (reloadUrl != null)
                    webView.loadUrl(reloadUrl);
                else
                    webView.reload();
			return true;
		}
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and cookie syncing, and clearing resumed suppresses the offline
		// dialog while hidden.
		invokeWebView("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,	int[] grantResults) {
		// Only request code 1 with a pending callback and origin is handled here; everything else
		// goes to the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// An empty result, as when the request is cancelled, counts as denied, and so does any
			// entry not granted.
			boolean permissionsGranted = grantResults.length > 0;
			if (permissionsGranted)
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						permissionsGranted = false;
						break;
					}
				}
			geoCallback.invoke(geoOrigin, permissionsGranted, false);
			// Cleared so a later result cannot answer the same prompt twice.
			geoCallback = null;
			geoOrigin = null;
		} else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebView("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Saves WebView history that onCreate restores when no asset page is requested.
        if (webView != null)
		    webView.saveState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The layout supplies webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}

}
