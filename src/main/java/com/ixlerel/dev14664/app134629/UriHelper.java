package com.ixlerel.dev14664.app134629;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/** Reads and formats the links that the website screen routes. */
final class UriHelper {
    private UriHelper() {
    }

    /** A link into an app rather than a page: an intent link or an android-app link. */
    static boolean isAppLink(Uri uri) {
        return "intent".equals(uri.getScheme()) || "android-app".equals(uri.getScheme());
    }

    /** The link as a reader knows it: without the fragment, where intent links keep their extras. */
    static String describe(Uri uri) {
        return uri.buildUpon().fragment(null).build().toString();
    }

    /** The dial link for a tel link, with the number's separators left out. */
    static Uri toPhoneUri(Uri uri) {
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }

    static boolean isYoutubeUrl(Uri uri) {
        String host = uri.getHost();
        return host != null && (host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com"));
    }

    /** A URL shortened for a message: no http or https scheme, no www. and no trailing slash. */
    static String formatDisplayUrl(String url) {
        String display = url.replaceFirst("^(?i)https?://", "").replaceFirst("^(?i)www\\.", "");
        return display.endsWith("/") ? display.substring(0, display.length() - 1) : display;
    }
}
