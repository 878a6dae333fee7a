/*
 * Runs the app in Robolectric by way of a JUnit method, waits for the All grid and its shown
 * thumbnails, then prints the tab row, the current page's title and one line per catalogue item.
 * The h1200dp screen lets the grid lay out more cells, since only laid-out cells are awaited.
 */
package com.welravan.brawlstarwallpapers;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

// The app's start (not a test): opens the launcher on the bucket in stubs/storage and prints the main screen
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = AppDriver.start();
        RecyclerView grid = AppDriver.page(activity, activity.allItems);
        AppDriver.waitForThumbnails(activity, grid);

        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            // The selected tab is bracketed and the others indented: with All selected, the row
            // reads "  Premium [All]  Cats  Dogs".
            tabs.append(i == activity.tabLayout.getSelectedTabPosition() ? " [" : "  ").append(activity.tabLayout.getTabAt(i).getText())
                    .append(i == activity.tabLayout.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println("Tabs:" + tabs);
        System.out.println("Page " + activity.tabLayout.getTabAt(activity.viewPager.getCurrentItem()).getText() + ":");
        for (Item item : activity.allItems) {
            // A null cost counts as free, since equals is called on the literal "1".
            System.out.printf("  %-12s by %-12s %-8s image %s%n", item.fileName, item.who, "1".equals(item.cost) ? "premium" : "free",
                    new File(activity.getCacheDir(), item.fileName).exists() ? "fetched" : "not fetched");
        }
    }
}
