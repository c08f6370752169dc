/*
 * A RecyclerView that, once removed from its window, swaps its adapter for null with
 * removeAndRecycleExistingViews set to true, so the list lets go of the adapter and the views it
 * had laid out.
 */
package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        swapAdapter(null, true); // release the adapter and its views
    }
}
