/*
 * Robolectric tests that run the app from its splash screen through AppDriver, against a small
 * wallpaper bucket written to a temporary folder before each test. Each test waits for the
 * catalogue and thumbnails fetched off the main thread, then taps cells, tabs, hearts and dialogs
 * and checks the tabs, pages, SQLite table, toasts and started intents. Tests that need the
 * store's answers call billingAnswers first, and reset clears the static purchase state after each
 * test.
 */
package com.welravan.brawlstarwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * TemporaryFolder gives every test a fresh folder and deletes it afterwards, so buckets never
     * mix.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File bucket;

    // A bucket of its own: a.png (Cats), b.png (Dogs), premium p.png (Cats)
    @Before
    public void makeBucket() throws IOException {
        bucket = folder.newFolder();
        new File(bucket, "files").mkdir();
        // Single quotes keep the literal readable and become the double quotes JSON needs; only
        // p.png has cost "1", which makes it premium.
        Files.write(new File(bucket, "files.json").toPath(), ("[{'fileName': 'a.png', 'who': 'Ann', 'categories': ['Cats']},"
                + "{'fileName': 'b.png', 'who': 'Bob', 'categories': ['Dogs']},"
                + "{'fileName': 'p.png', 'who': 'Pia', 'cost': '1', 'categories': ['Cats']}]").replace('\'', '"').getBytes());
        // Distinct colours make the three PNGs differ byte for byte, so a swapped cached file
        // would fail the comparison.
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        String[] names = {"a.png", "b.png", "p.png"};
        for (int i = 0; i < names.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(bucket, "files/" + names[i]))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.setProperty("storage.bucket", bucket.getPath());
    }

    @After
    public void reset() {
        // Both are static, so a purchase left over here would make later tests skip dialogs and
        // ads.
        MainActivity.subPurchased = false;
        TestStore.reset();
    }

    static void billingAnswers() {
        // Three seconds of looper time pass the stub store's two-second connection delay and run
        // what it posts meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Fails with AssertionError for a name not in the list, and with NullPointerException if its
     * position is not laid out.
     */
    static View cell(RecyclerView grid, String fileName) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (AppDriver.itemAt(grid, i).fileName.equals(fileName)) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(fileName);
    }

    /**
     * Waits for the grid bound to allItems, then for every shown cell's image to be in the cache.
     */
    static RecyclerView allPage(MainActivity activity) {
        RecyclerView grid = AppDriver.page(activity, activity.allItems);
        AppDriver.waitForThumbnails(activity, grid);
        return grid;
    }

    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void startFetchesCatalogueAndOpensAllPage() {
        MainActivity activity = AppDriver.start();

        assertTrue(new File(activity.getCacheDir(), "files.json").exists());
        // Premium and All come first, then the categories, Cats and Dogs here; the app opens on
        // All, index 1 of both tabs and pages.
        String[] titles = {"Premium", "All", "Cats", "Dogs"};
        assertEquals(titles.length, activity.tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], activity.tabLayout.getTabAt(i).getText());
        }
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void noCatalogueShowsError() {
        // With files.json gone the download fails, and the main screen is expected to toast Error.
        new File(bucket, "files.json").delete();
        AppDriver.start();

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thumbnailsAreFetchedShownAndPremiumMarked() throws IOException {
        MainActivity activity = AppDriver.start();
        RecyclerView grid = allPage(activity);

        // Cached bytes must equal the bucket's, and the premium mark is VISIBLE for p.png only,
        // INVISIBLE rather than GONE for the others.
        for (String name : new String[]{"a.png", "b.png", "p.png"}) {
            assertArrayEquals(Files.readAllBytes(new File(bucket, "files/" + name).toPath()),
                    Files.readAllBytes(new File(activity.getCacheDir(), name).toPath()));
            ImageView image = cell(grid, name).findViewById(R.id.imageViewPreview);
            // Glide decodes off the main thread, so the drawable is polled until it is a
            // BitmapDrawable.
            AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            assertEquals(name.equals("p.png") ? View.VISIBLE : View.INVISIBLE, cell(grid, name).findViewById(R.id.imageCost).getVisibility());
        }
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        MainActivity activity = AppDriver.start();

        // Tab 3 is Dogs, whose page is bound to categoryItems.get(1): index 3 less the two fixed
        // tabs.
        activity.tabLayout.getTabAt(3).select();
        assertEquals(3, activity.viewPager.getCurrentItem());
        RecyclerView dogs = AppDriver.page(activity, activity.categoryItems.get(1));
        assertEquals(1, dogs.getAdapter().getItemCount());
        assertEquals("b.png", AppDriver.itemAt(dogs, 0).fileName);

        activity.viewPager.setCurrentItem(2);
        assertEquals(2, activity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void tapOpensFreeWallpaperAndItemScreenSetsIt() {
        MainActivity activity = AppDriver.start();
        // b.png is free and this is the test's first tap, so no ad comes first.
        cell(allPage(activity), "b.png").performClick();

        Intent intent = AppDriver.nextStarted(ItemActivity.class);
        assertEquals("b.png", intent.getStringExtra("fileName"));
        assertEquals("Bob", intent.getStringExtra("who"));

        // Robolectric only records started activities, so the item screen is built from the
        // recorded intent.
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
        assertEquals("Bob", ((TextView) item.findViewById(R.id.textWho)).getText().toString());
        ImageView image = item.findViewById(R.id.imageView);
        AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // The WallpaperManager shadow keeps what setStream wrote, so a system bitmap means the
        // wallpaper was set.
        item.findViewById(R.id.buttonSet).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(item)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(item.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageNotYetFetchedSaysLoading() {
        // With a.png gone its thumbnail never arrives, so this waits only for the grid; allPage
        // would time out.
        new File(bucket, "files/a.png").delete();
        MainActivity activity = AppDriver.start();
        RecyclerView grid = AppDriver.page(activity, activity.allItems);

        cell(grid, "a.png").performClick();

        // An image not yet cached gets a toast and starts nothing.
        assertEquals("Image loading...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Every 4th tap on a free wallpaper shows an interstitial first, the 12th a rewarded ad; the others open it directly.
    // The 4th tap is in the favourites panel, where b.png stands where a.png stands on the All page
    @Test
    public void adsShowOnEveryFourthTapAndRewardedOnTwelfth() {
        MainActivity activity = AppDriver.start();
        RecyclerView grid = allPage(activity);
        // Liking b.png gives the favourites panel the one cell that tap 4 needs.
        cell(grid, "b.png").findViewById(R.id.imageLike).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int tap = 1; tap <= 16; tap++) {
            String name = tap == 4 ? "b.png" : "a.png";
            cell(tap == 4 ? activity.recyclerView : grid, name).performClick();
            // Nothing starts until the ad is dismissed; at tap 8 rewarded is false, so the
            // rewarded ad stays loaded and the just-shown interstitial is not.
            if (tap % 4 == 0) {
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                boolean rewarded = tap == 12;
                assertEquals(rewarded, !activity.rewardedAd.isLoaded());
                assertEquals(!rewarded, !activity.interstitialAd.isLoaded());
                showingDialog().dismiss();
            }
            assertEquals(name, AppDriver.nextStarted(ItemActivity.class).getStringExtra("fileName"));
        }
    }

    @Test
    public void heartIsStoredListedAndKeptAfterRestart() {
        MainActivity activity = AppDriver.start();
        ImageView heart = cell(allPage(activity), "b.png").findViewById(R.id.imageLike);
        heart.performClick();

        // Separate drawable lookups give separate objects, so their constant states are compared
        // to tell that the heart is filled.
        assertEquals(activity.getResources().getDrawable(R.drawable.heart_on).getConstantState(), heart.getDrawable().getConstantState());
        // The like reaches the items table at once, as the single row b.png.
        Cursor cursor = new DatabaseHelper(activity).getReadableDatabase().query("items", null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("b.png", cursor.getString(cursor.getColumnIndex("fileName")));
        cursor.close();

        activity.findViewById(R.id.buttonFavorites).performClick();
        // A second of looper time lets the panel's slide end; translationY 0 means shown, above 0
        // means slid away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, activity.favoritesLayout.getTranslationY(), 0f);
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        activity.findViewById(R.id.buttonClose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.favoritesLayout.getTranslationY() > 0);
        activity.findViewById(R.id.buttonFavorites).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.favoritesLayout.getTranslationY() > 0);

        // A fresh MainActivity reloads likedItems from the table; unliking there empties both the
        // list and the table.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup().get();
        assertEquals("b.png", restarted.likedItems.get(0).fileName);
        ImageView restartedHeart = cell(allPage(restarted), "b.png").findViewById(R.id.imageLike);
        restartedHeart.performClick();
        assertTrue(restarted.likedItems.isEmpty());
        assertFalse(new DatabaseHelper(activity).getReadableDatabase().query("items", null, null, null, null, null, null).moveToFirst());
    }

    @Test
    public void premiumWallpaperOffersPayAndWatch() {
        MainActivity activity = AppDriver.start();
        // Lets the store answer so that skuDetails holds the price before the premium tap.
        billingAnswers();
        cell(allPage(activity), "p.png").performClick();

        Dialog alert = showingDialog();
        assertTrue(((TextView) alert.findViewById(R.id.first)).getText().toString().contains(activity.skuDetails.getPrice()));
        assertTrue(((TextView) alert.findViewById(R.id.trial)).getText().toString().contains(activity.skuDetails.getPrice()));
        alert.findViewById(R.id.terms).performClick();
        // Terms starts an activity of any class for the terms page's address.
        assertEquals("https://legal.example/terms", AppDriver.nextStarted(null).getDataString());

        // The stub store cancels every purchase flow, so nothing is bought and the offer stays
        // open.
        alert.findViewById(R.id.buttonPay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.subPurchased);
        assertTrue(alert.isShowing());

        // Watching shows an ad; after it is dismissed the premium wallpaper opens and the offer
        // closes.
        alert.findViewById(R.id.buttonWatch).performClick();
        showingDialog().dismiss();
        assertEquals("p.png", AppDriver.nextStarted(ItemActivity.class).getStringExtra("fileName"));
        assertFalse(alert.isShowing());
    }

    @Test
    public void premiumTabAsksToSubscribe() {
        MainActivity activity = AppDriver.start();

        activity.tabLayout.getTabAt(0).select();
        // Before the store has answered, Premium only toasts and the selection snaps back to All.
        assertEquals("Connecting Google Services...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());

        billingAnswers();
        // Opened from Cats, the offer once cancelled returns tab and page to Cats, the previous
        // tab, not All.
        activity.tabLayout.getTabAt(2).select();
        activity.tabLayout.getTabAt(0).select();
        Dialog alert = showingDialog();
        assertTrue(((TextView) alert.findViewById(R.id.first)).getText().toString().contains(activity.skuDetails.getPrice()));
        alert.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.tabLayout.getSelectedTabPosition());
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void purchaseOpensPremiumDirectly() {
        MainActivity activity = AppDriver.start();
        billingAnswers();
        activity.tabLayout.getTabAt(0).select();
        Dialog alert = showingDialog();

        // TestStore has the store report a bought subscription to the app's listener, which sets
        // subPurchased and closes the offer.
        TestStore.purchase(activity.billingClient, activity.SKU_ID);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.subPurchased);
        assertFalse(alert.isShowing());

        // Once subscribed, the premium tab opens its page, listing premiumItems, where p.png opens
        // without a dialog.
        activity.tabLayout.getTabAt(0).select();
        assertEquals(0, activity.viewPager.getCurrentItem());
        cell(AppDriver.page(activity, activity.premiumItems), "p.png").performClick();
        assertEquals("p.png", AppDriver.nextStarted(ItemActivity.class).getStringExtra("fileName"));
    }

    @Test
    public void subscriptionFoundAtStartSkipsDialogsAndAds() {
        TestStore.own("premium_wallpapers_access");
        MainActivity activity = AppDriver.start();
        billingAnswers();
        assertTrue(MainActivity.subPurchased);
        // The latest dialog is kept so the end can show that neither the premium tap nor the
        // fourth free tap opened one.
        Dialog before = ShadowDialog.getLatestDialog();

        RecyclerView grid = allPage(activity);
        cell(grid, "p.png").performClick();
        assertEquals("p.png", AppDriver.nextStarted(ItemActivity.class).getStringExtra("fileName"));
        for (int tap = 1; tap <= 4; tap++) {
            cell(grid, "a.png").performClick();
            assertEquals("a.png", AppDriver.nextStarted(ItemActivity.class).getStringExtra("fileName"));
        }
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
