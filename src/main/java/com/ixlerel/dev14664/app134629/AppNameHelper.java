package com.ixlerel.dev14664.app134629;

import android.content.Context;

/** Resolves the app's own name, the one that share texts mention. */
final class AppNameHelper {
    private AppNameHelper() {
    }

    /** The string resource id of the app's label, or 0 when the label is not a resource. */
    static int getSourceId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The app's name from the id getSourceId gave; any other id falls back to the package's label. */
    static String getAppName(Context context, int sourceId) {
        if (sourceId > 0) {
            return context.getString(sourceId);
        }
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
