/*
 * Each run calls the toggle and posts itself again 500 ms later; start drops any pending run
 * before posting, so only one chain runs, and stop ends the chain.
 */
package com.ixlerel.dev14664.app134629;

import android.os.Handler;
import android.os.Looper;

/** Runs a toggle every half second on the main thread, from start until stop. */
class BlinkController {
    private static final long INTERVAL_MILLIS = 500L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;

    BlinkController(final Runnable toggle) {
        blink = new Runnable() {
            @Override
            public void run() {
                toggle.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        };
    }

    void start() {
        handler.removeCallbacks(blink);
        handler.post(blink);
    }

    void stop() {
        handler.removeCallbacks(blink);
    }
}
