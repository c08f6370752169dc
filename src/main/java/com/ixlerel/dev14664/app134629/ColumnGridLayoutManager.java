package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Widens the span count in landscape so that columns stay close to the screen width divided by the
 * requested span count.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int spanCount;
    /**
     * A weak reference, cleared on detach, so the manager does not keep a detached RecyclerView
     * alive.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * spans must be greater than 0. Calls pass the requested span count, which is the baseline.
     * The result is never below spans and exceeds it only when the RecyclerView is wider than the
     * screen. For example, with a 1920 px screen and spans 3, the desired width is 640.
     * With a 2560 px RecyclerView, 3 gives 853 (diff 213) and 4 gives 640 (diff 0), so the result
     * is 4.
     */
    protected final int calculateSpanCount(int spans) {
        int result = spans;
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            return result;
        }
        if (recyclerView.getWidth() == 0) {
            // Recalculate once the view has been laid out.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanLayoutListener(recyclerView));
            return result;
        }

        final Context context = recyclerView.getContext();
        if (DisplayUtils.isLandscape(context)) {
            final int recyclerWidth = recyclerView.getWidth();
            final int desiredColumnWidth = DisplayUtils.getScreenWidth(context) / spans;
            int bestDiff = Integer.MAX_VALUE;
            int prevDiff = Integer.MAX_VALUE;
            int bestSpanCount = spans;
            final int spanStart = spans;
            // At most nine counts are tried, from spans to spans + 8.
            final int spanEnd = spanStart + 9;
            // Pick the span count whose column width is closest to the desired one.
            for (int i=spanStart; i < spanEnd; i++) {
                final int columnWidth = recyclerWidth / i;
                final int diff = Math.abs(columnWidth - desiredColumnWidth);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    bestSpanCount = i;
                } else if (diff > prevDiff) {
                    break;
                }
                prevDiff = diff;
            }
            result = bestSpanCount;
        }

        return result;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerRef = new WeakReference<>(view);
        // The widened count goes to the grid alone, so spanCount stays the requested baseline.
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Holds a strong reference to the RecyclerView until the first layout, then removes itself so
     * it fires only once.
     */
    protected final class SpanLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16. Older versions use the
            // deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // As on attach, the requested spanCount stays the baseline.
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
