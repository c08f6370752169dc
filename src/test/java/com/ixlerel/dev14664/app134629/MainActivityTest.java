/*
 * Checks the start screen under Robolectric: its list has one row per entry of SCREEN_CLASSES,
 * titled from SCREEN_TITLES, and a tap starts that class. It also checks that Glide is configured
 * to decode as ARGB_8888, that ColumnGridLayoutManager picks its span count by orientation, and
 * that destroying the activity leaves the list without an adapter.
 */
package com.ixlerel.dev14664.app134629;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startScreenListsEveryScreenAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView screens = activity.findViewById(R.id.recycler);
        // The adapter's row count equals the number of screen classes.
        assertEquals(MainActivity.SCREEN_CLASSES.length, screens.getAdapter().getItemCount());
        for (int i = 0; i < MainActivity.SCREEN_CLASSES.length; i++) {
            // findViewByPosition needs every row laid out, which setup provides for this list.
            TextView row = (TextView) screens.getLayoutManager().findViewByPosition(i);
            assertEquals(activity.getString(MainActivity.SCREEN_TITLES[i]), row.getText().toString());
            row.performClick();
            // Popping the started activity after each click leaves only the next row's intent for
            // the next round.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.SCREEN_CLASSES[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void glidePicksUpTheConfigurationModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is read through reflection on Glide's private field.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(glide));
    }

    private static int spanCountOn(String qualifiers) {
        // Qualifiers are set before the activity is built, so it is created with that screen size
        // and orientation.
        RuntimeEnvironment.setQualifiers(qualifiers);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView screens = activity.findViewById(R.id.recycler);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        // The list is laid out twice the screen's width before the layout manager is attached.
        screens.layout(0, 0, 2 * DisplayUtils.getScreenWidth(activity), 100);
        screens.setLayoutManager(manager);
        // Detached and attached again, as when the view is recreated, the list keeps its spans.
        android.view.ViewGroup parent = (android.view.ViewGroup) screens.getParent();
        parent.removeView(screens);
        parent.addView(screens);
        // Read after the detach and reattach, so the count is the one the manager keeps across
        // them.
        return manager.getSpanCount();
    }

    @Test
    public void gridWidensItsSpansInLandscapeOnly() {
        // A list twice the screen's width keeps columns near screen width / 2 with four spans.
        assertEquals(4, spanCountOn("w800dp-h400dp-land"));
        // Portrait at the same list width keeps 2 spans, the count the manager was built with.
        assertEquals(2, spanCountOn("w400dp-h800dp-port"));
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView screens = controller.get().findViewById(R.id.recycler);
        // The full pause, stop and destroy sequence runs before the adapter is checked.
        controller.pause().stop().destroy();
        assertNull(screens.getAdapter());
    }
}
