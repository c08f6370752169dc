package com.ixlerel.dev14664.app134629;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/** Hands links that the website screen does not load itself to the apps that open them. */
final class LinkOpener {
    private LinkOpener() {
    }

    /** The intent for a message link: smsto writes a message, sms shows the conversation. */
    static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Starts the app an app link names; false when the link can't be read or no app takes it. */
    static boolean openLink(Activity activity, Uri uri) {
        try {
            int flags = "android-app".equals(uri.getScheme()) ? Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME;
            activity.startActivity(Intent.parseUri(uri.toString(), flags));
            return true;
        } catch (URISyntaxException | RuntimeException e) {
            return false;
        }
    }

    /** Opens the URL in the app that views it, usually the browser. */
    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
