package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/** Reads colours from the app's theme and derives the control colours from them. */
final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The colour the theme gives the attribute, or -1 when it gives none. */
    static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return -1;
        }
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }

    /** The resource the theme's attribute points at, such as a style, or 0 when it has none. */
    static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, false) ? value.data : 0;
    }

    /** The primary colour a style sets, or -1 when it sets none. */
    static int getStyleColor(Context context, int style) {
        TypedArray array = context.obtainStyledAttributes(style, new int[] { R.attr.colorPrimary });
        try {
            return array.getColor(0, -1);
        } finally {
            array.recycle();
        }
    }

    /** Black or white, whichever reads better on the colour. */
    static int getContrastColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 150 ? Color.BLACK : Color.WHITE;
    }

    /** The active colour half blended into the background, for controls that are off. */
    static int getDimmedColor(int background, int active) {
        return Color.rgb((Color.red(background) + Color.red(active)) / 2,
                (Color.green(background) + Color.green(active)) / 2,
                (Color.blue(background) + Color.blue(active)) / 2);
    }
}
