package com.ixlerel.dev14664.app134629;

import java.util.Locale;

/** Formats a time in milliseconds as the players show it: m:ss, or h:mm:ss from an hour on. */
final class TimeFormat {
    private TimeFormat() {
    }

    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600, minutes = seconds / 60 % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
