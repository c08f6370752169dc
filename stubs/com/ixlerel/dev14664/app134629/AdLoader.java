package com.ixlerel.dev14664.app134629;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: this build has no ad network, so every call loads no ad and leaves
 * the screen's ad layout as it is.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
    }

    public static void reset() {
    }

    public static void resume() {
    }
}
