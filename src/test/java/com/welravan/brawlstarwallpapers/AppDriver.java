package com.welravan.brawlstarwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

// Drives the app as a user would: the launcher first, then what it opens; waits for the fetches off the main thread
final class AppDriver {

    static MainActivity start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
    }

    // The activity that the app asked to start; expected names its class, or null for any
    static Intent nextStarted(Class<?> expected) {
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        if (expected != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return intent;
    }

    static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    // The grid of the page that lists these items
    static RecyclerView page(MainActivity activity, List<Item> items) {
        return waitFor(() -> {
            for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
                RecyclerView grid = activity.viewPager.getChildAt(i).findViewById(R.id.recyclerView);
                if (((MainActivity.MyAdapter) grid.getAdapter()).arrayList == items && grid.getChildCount() > 0) {
                    return grid;
                }
            }
            return null;
        });
    }

    // Waits until every cell that the grid shows has its image in the cache
    static void waitForThumbnails(MainActivity activity, RecyclerView grid) {
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Item item = itemAt(grid, grid.getChildAdapterPosition(grid.getChildAt(i)));
                if (!new File(activity.getCacheDir(), item.fileName).exists()) {
                    return false;
                }
            }
            return true;
        });
    }

    static Item itemAt(RecyclerView grid, int position) {
        return ((MainActivity.MyAdapter) grid.getAdapter()).arrayList.get(position);
    }
}
