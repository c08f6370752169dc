package com.ixlerel.dev14664.app134629;

import android.net.Uri;

/** Prepares the links that the website screen hands to other apps. */
final class UriRewriter {
    private UriRewriter() {
    }

    /**
     * The number names one of the app's hidden strings, which this build does not decode, so the
     * link goes out as it came.
     */
    static Uri rewrite(Uri uri, int hiddenStringId) {
        return uri;
    }

    /** The link as another app expects it, with its scheme in lower case. */
    static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
