/*
 * Shows a wallpaper catalogue read from a cached JSON list. The catalogue is split into tab pages
 * (premium, all, then one page per category), with a sliding favourites panel, and opening an item
 * is gated behind a subscription or ads. onCreate connects the billing client, starts ads when no
 * subscription is known yet, and calls loadCatalogue. loadCatalogue fills the item lists, builds
 * the liked list from the local database, and installs the pager adapter and the tab listeners.
 * MyAdapter binds grid cells for every list, downloads missing images from Firebase Storage into
 * the cache directory, and routes each tap through the subscription, interstitial or rewarded-ad
 * path before starting ItemActivity. The fields subPurchased, skuDetails, clickedCount,
 * selectedItems, selectedPosition, rewarded and failedLoad are shared by these callbacks, so their
 * current values decide which path a later tap takes.
 */
package com.welravan.brawlstarwallpapers;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Favourites grid inside favoritesLayout. The like handler in MyAdapter refreshes this view;
     * the page grids are locals created in instantiateItem and are not refreshed.
     */
    RecyclerView recyclerView;
    File file;
    FirebaseStorage firebaseStorage;
    /**
     * Distinct category names in first-seen order. Index i matches categoryItems.get(i), tab i+2
     * and pager page i+2.
     */
    ArrayList<String> categories;
    ArrayList<ArrayList<Item>> categoryItems;
    /**
     * One "No"/"Yes" flag per pager page, categories.size()+2 in total, recording whether that
     * page's view has already been added to the pager container.
     */
    ArrayList<String> pagesAdded;
    ViewPager viewPager;
    TabLayout tabLayout;
    StorageReference storageReference;
    ArrayList<Item> allItems;
    ArrayList<Item> premiumItems;
    HorizontalScrollView scrollView;
    ConstraintLayout favoritesLayout;
    ArrayList<Item> likedItems;
    Button buttonPay;
    Button buttonWatch;
    AlertDialog alertDialog;
    Timer pulseTimer;
    /**
     * Flips between 0 and 1 on each pulse tick, alternating the pay button between its enlarged
     * and normal scale.
     */
    int pulsePhase = 0;
    /**
     * Counts taps on free items since the last rewarded-ad slot; it is reset to 0 when it reaches
     * 12.
     */
    int clickedCount = 0;
    /**
     * Captured together with selectedItems just before an interstitial is shown, so onAdClosed
     * knows which item to open.
     */
    int selectedPosition = 0;
    ArrayList<Item> selectedItems;
    /**
     * Set when the user earns a reward and cleared when the ad closes, so the item opens only
     * after a completed view.
     */
    boolean rewarded = false;
    /**
     * Set by any failed rewarded-ad load. The next tap that finds no loaded ad clears it and
     * starts a fresh load instead of only showing a waiting toast.
     */
    boolean failedLoad = false;
    BillingClient billingClient;
    /**
     * Subscription product details. Stays null until querySkuDetails succeeds, and both paywall
     * dialogs are built only when it is non-null.
     */
    SkuDetails skuDetails;
    String SKU_ID = "premium_wallpapers_access";
    /**
     * Static, so it keeps its value across activity instances in the same process. It becomes true
     * after an acknowledged purchase or when billing setup finds a completed SKU_ID purchase.
     */
    public static Boolean subPurchased = false;
    /**
     * Last non-premium tab chosen. Starts at 1 (the All tab), and tab selection returns here when
     * the premium tab is refused or its dialog is cancelled.
     */
    int lastTabPosition = 1;

    public static String AD_UNIT = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String Ad_UNIT_REWARD = "YOUR_REWARDED_AD_UNIT_ID";

    InterstitialAd interstitialAd;
    RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recyclerViewLiked);
        scrollView = findViewById(R.id.scrollView);
        likedItems = new ArrayList<>();
        favoritesLayout = findViewById(R.id.favoriteLayout);

        // Shifts the favourites panel down by the full display height so it starts hidden below
        // the screen; onBackPressed treats this offset as the hidden state.
        favoritesLayout.animate().translationY(getWindowManager().getDefaultDisplay().getHeight()).setDuration(0);

        // Purchase results arrive here after launchBillingFlow. Only a PURCHASED entry for SKU_ID
        // is acknowledged, and subPurchased is set only when acknowledgement returns OK.
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
                            for(Purchase p: purchases){
                                if(p.getSku().equals(SKU_ID) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(p.getPurchaseToken())
                                            .build();

                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                                subPurchased = true;
                                                // cancel() fires the dialog's cancel listener, which
                                                // stops the pulse timer and, for the premium-tab
                                                // dialog, also reselects lastTabPosition.
                                                alertDialog.cancel();
                                            }
                                        }
                                    });

                                }
                            }

                        }
                    }
                })
                .build();

        // The connection completes asynchronously, so subPurchased and skuDetails are still unset
        // while the rest of onCreate runs.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){

                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> purchases = purchasesResult.getPurchasesList();

                    // No matching subscription found: load the product details for the purchase dialog
                    if(purchases == null || purchases.isEmpty()){
                        querySkuDetails();
                    }
                    else{
                        // Walks every purchase: a completed SKU_ID purchase sets subPurchased, and
                        // product details are fetched only when the last entry is not such a
                        // purchase. For example, [other, SKU_ID purchased] sets the flag and skips
                        // the query, while [SKU_ID purchased, other] sets the flag and still
                        // queries.
                        for(int i = 0; i < purchases.size(); i++){
                            if(purchases.get(i).getSku().equals(SKU_ID) && purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                subPurchased = true;
                            }
                            else if(i == purchases.size() - 1){
                                querySkuDetails();
                            }
                        }
                    }


                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


        viewPager = findViewById(R.id.viewPager);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Premium"));
        tabLayout.addTab(tabLayout.newTab().setText("All"));

        // Reads subPurchased synchronously, before the billing callback above can run. Only a
        // value left by an earlier instance in the same process can skip ad setup here.
        if(!subPurchased){
            initializeAds();
        }


        categories = new ArrayList<>();
        categoryItems = new ArrayList<>();
        pagesAdded = new ArrayList<>();
        premiumItems = new ArrayList<>();

        // The catalogue is expected as files.json in the cache directory. When the file is absent,
        // loadCatalogue never runs, so no category tabs, pager adapter or tab listeners are set
        // up.
        file = new File(getCacheDir(), "files.json");

        if(file.exists()){
            loadCatalogue();
        }
        else{
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Initialises the Mobile Ads SDK and, once it reports completion, loads one interstitial and
     * one rewarded ad. Both fields stay null until then, which the tap handlers check before
     * showing an ad.
     */
    public void initializeAds(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
                interstitialAd = new InterstitialAd(MainActivity.this);
                interstitialAd.setAdUnitId(AD_UNIT);

                interstitialAd.loadAd(new AdRequest.Builder().build());
                // When the interstitial closes, a new one is requested for the next ad tap and the
                // item saved in selectedItems/selectedPosition is opened. Those fields must
                // therefore be set before show() is called.
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed(){
                        interstitialAd.loadAd(new AdRequest.Builder().build());

                        startActivity(new Intent(MainActivity.this, ItemActivity.class)
                                .putExtra("fileName", selectedItems.get(selectedPosition).fileName).putExtra("who", selectedItems.get(selectedPosition).who));
                    }

                });

                rewardedAd = new RewardedAd(MainActivity.this, Ad_UNIT_REWARD);

                rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                    @Override
                    public void onRewardedAdLoaded(){

                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError){
                        // Recorded so that a later tap finding no loaded ad retries the load.
                        failedLoad = true;
                    }
                });


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Builds the browsing UI from files.json. It parses the file into allItems, collects liked
     * items, and derives categories with their per-category lists. It then installs the pager
     * adapter and the page and tab listeners that keep the pager and the tabs in step.
     */
    public void loadCatalogue(){
        firebaseStorage = FirebaseStorage.getInstance();

        StringBuilder text = new StringBuilder();

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {


            String line;

            // Reads line by line and re-appends a newline after each line. On an IO error,
            // whatever text was read so far is still handed to Gson.
            while((line = bufferedReader.readLine()) != null){
                text.append(line);
                text.append('\n');
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gson returns null for empty input. In that case the block below is skipped and only the
        // tab selection and scroll sweep at the end run.
        allItems = new Gson().fromJson(text.toString(), new TypeToken<ArrayList<Item>>()
        {}.getType());
        if(allItems != null && !allItems.isEmpty()){

            DatabaseHelper likedDb = new DatabaseHelper(this);
            SQLiteDatabase dbLike = likedDb.getWritableDatabase();

            // Each row of the items table holds one liked fileName. Every catalogue item with that
            // fileName joins likedItems, so a row matching two items adds both.
            Cursor likeCursor = dbLike.query("items", null, null, null, null, null, null);
            if(likeCursor.moveToFirst()){
                do{

                    for(Item item: allItems){
                        if(item.fileName.equals(likeCursor.getString(likeCursor.getColumnIndex("fileName")))){
                            likedItems.add(item);
                        }
                    }


                }while(likeCursor.moveToNext());
            }


            recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 2){
                // Keeps each cell at a 16:9 portrait ratio
                @Override
                public boolean checkLayoutParams(RecyclerView.LayoutParams lps){
                    // Cell height is 1.777 times half the grid width, with integer halving: a 1080
                    // px wide grid gives 540, and 540 × 1.777 = 959 px per cell.
                    lps.height = (int)((1.777)*((getWidth())/2));
                    return true;
                }
            });
            // The adapter holds likedItems itself, so items the like button adds or removes appear
            // after notifyDataSetChanged.
            recyclerView.setAdapter(new MyAdapter(likedItems));




            likeCursor.close();
            likedDb.close();


            // Collects each category name once, in first-seen order, and adds its tab after
            // Premium and All so that tab index and pager position always agree.
            for(Item item: allItems){

                for(String s: item.categories){

                    if(!categories.contains(s)){
                        categories.add(s);
                        tabLayout.addTab(tabLayout.newTab().setText(s));
                    }
                }
            }

            System.out.println(categories.size());

            // For each category, gathers the items tagged with it; an item listing the same
            // category twice is added twice. Premium items are gathered in the same pass, so
            // premiumItems stays empty when no item has any category.
            for(String s: categories){
                ArrayList<Item> items = new ArrayList<>();

                for(Item item: allItems){

                    // Only cost "1" counts as premium here. The contains check stops an item from
                    // being added once per category.
                    if(item.cost != null && item.cost.equals("1") && !premiumItems.contains(item)){
                        premiumItems.add(item);
                    }

                    for(String s1: item.categories){
                        if(s1.equals(s))
                            items.add(item);
                    }
                }

                pagesAdded.add("No");

                categoryItems.add(items);
            }

            // These two extra flags cover the Premium and All pages, making pagesAdded exactly as
            // long as getCount().
            pagesAdded.add("No");
            pagesAdded.add("No");

            System.out.println(categoryItems.size());

            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // Two fixed pages come before the categories: position 0 is premium and
                    // position 1 is all items.
                    return categories.size()+2;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {

                    return view == o;
                }

                // Inflates a fresh grid each time the pager asks for a page and picks its list by
                // position. Positions from 2 upward map to categoryItems.get(position - 2), so
                // page 2 shows the first category.
                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                    View v = getLayoutInflater().inflate(R.layout.item_viewpager, container, false);

                    RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 2){
                        @Override
                        public boolean checkLayoutParams(RecyclerView.LayoutParams lps){
                            lps.height = (int)((1.777)*((getWidth())/2));
                            return true;
                        }
                    });

                    if(position == 0){
                        recyclerView.setAdapter(new MyAdapter(premiumItems));
                    }
                    else if(position == 1){
                        recyclerView.setAdapter(new MyAdapter(allItems));
                    }
                    else{
                        System.out.println("OK "+ position);
                        recyclerView.setAdapter(new MyAdapter(categoryItems.get(position-2)));
                        System.out.println(categoryItems.get(0).get(0).fileName);
                    }

                    // Each page view is added to the container only once
                    if(pagesAdded.get(position).equals("No")){
                        container.addView(v);
                        pagesAdded.set(position, "Yes");
                    }


                    // The view is returned whether or not it was added this time, and
                    // isViewFromObject matches pages by identity.
                    return v;
                }


                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {


                }

                // Leaves the page view in the container. Together with pagesAdded, this keeps each
                // page's first added view for the pager's lifetime.
                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

                }

            });

            // Swiping selects the matching tab, which runs the tab listener below. For page 0 that
            // listener also applies the subscription gate.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    tabLayout.getTabAt(position).select();

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Tab 0 opens the Premium page only for subscribers. Otherwise it shows the paywall
            // dialog when product details are loaded, which reselects lastTabPosition on cancel,
            // or shows a toast and reselects lastTabPosition at once. Other tabs move the pager
            // and become lastTabPosition.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if(tab.getPosition() == 0){

                        if(subPurchased){
                            viewPager.setCurrentItem(tab.getPosition(), true);
                        }
                        else{
                            if(skuDetails != null){
                                View v = getLayoutInflater().inflate(R.layout.alert, null, false);
                                buttonPay = v.findViewById(R.id.buttonPay);
                                // A new Timer per dialog. Ticks run on the timer's thread and post
                                // the animation to the UI thread, first after 700 ms and then
                                // every 700 ms. Each 700 ms animation ends as the next tick
                                // starts: scaled to 1.1x/1.2y at 0.7 s, back to 1x at 1.4 s, and
                                // so on.
                                pulseTimer = new Timer();

                                // Pulses the pay button
                                pulseTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(pulsePhase == 0){
                                                    pulsePhase = 1;

                                                    buttonPay.animate().scaleX(1.1f).scaleY(1.2f).setDuration(700);
                                                }
                                                else{
                                                    pulsePhase = 0;
                                                    buttonPay.animate().scaleX(1f).scaleY(1f).setDuration(700);
                                                }
                                            }
                                        });
                                    }
                                }, 700, 700);

                                TextView first = v.findViewById(R.id.first);
                                TextView terms = v.findViewById(R.id.terms);
                                TextView privacy = v.findViewById(R.id.privacy);

                                // The price comes from skuDetails.getPrice() and is placed between
                                // two string resources.
                                first.setText(getString(R.string.first1)+" "+skuDetails.getPrice()+" "+getString(R.string.first2));

                                privacy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/privacy")));
                                    }
                                });

                                terms.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/terms")));
                                    }
                                });

                                final TextView trialButton = v.findViewById(R.id.trial);
                                TextView urlText = v.findViewById(R.id.url);
                                urlText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url))));
                                    }
                                });

                                trialButton.setText(getString(R.string.trial_1)+" "+skuDetails.getPrice()+" "+getString(R.string.trial_2));

                                buttonPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The outcome of the billing flow is delivered to the
                                        // PurchasesUpdatedListener set up in onCreate.
                                        billingClient.launchBillingFlow(MainActivity.this, BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build());
                                    }
                                });

                                // Kept in the alertDialog field so the purchase acknowledgement
                                // and reward callbacks can cancel it.
                                alertDialog = new AlertDialog.Builder(MainActivity.this).setView(v).create();
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        tabLayout.getTabAt(lastTabPosition).select();
                                        pulseTimer.cancel();
                                    }
                                });

                                alertDialog.show();



                            }
                            else{
                                // skuDetails is still null while billing setup or the detail query
                                // is pending, or if either did not succeed.
                                Toast.makeText(MainActivity.this, "Connecting Google Services...", Toast.LENGTH_SHORT).show();

                                tabLayout.getTabAt(lastTabPosition).select();

                            }

                        }

                    }
                    else{
                        viewPager.setCurrentItem(tab.getPosition(), true);
                        // Only non-premium tabs are remembered, so reverting from tab 0 lands on a
                        // page that opens without a check.
                        lastTabPosition = tab.getPosition();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        // Starts on the All tab. This line also runs when the catalogue did not parse, since the
        // Premium and All tabs exist from onCreate.
        tabLayout.getTabAt(1).select();
        viewPager.setCurrentItem(1);

        // One-shot hook after the first layout: jumps the horizontal scroll view to its right end,
        // then animates scrollX back to 0 over one second.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
                ObjectAnimator.ofInt(scrollView, "scrollX", 0).setDuration(1000).start();

                // Removing the listener keeps later layout passes from repeating the sweep.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Requests subscription details for SKU_ID only. The result lands in skuDetails
     * asynchronously; if the response is not OK or the list is empty, skuDetails stays null and
     * the paywall dialogs stay unavailable.
     */
    public void querySkuDetails(){

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(SKU_ID);
        final SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()){
                    for(int i = 0; i < list.size(); i++){
                        if(list.get(i).getSku().equals(SKU_ID)){
                            skuDetails = list.get(i);
                        }
                    }
                }

            }
        });

    }

    /**
     * Back hides the favourites panel when it is showing, and performs the default back action
     * only when the panel is already hidden. Hidden means translationY is at least the display
     * height, as set in onCreate and by the close animation.
     */
    @Override
    public void onBackPressed() {
        if(favoritesLayout.getTranslationY() >= getWindowManager().getDefaultDisplay().getHeight()){
            super.onBackPressed();
            return;
        }
        favoritesLayout.animate().translationY(-1*getWindowManager().getDefaultDisplay().getHeight()).setDuration(0);
        favoritesLayout.animate().translationY(getWindowManager().getDefaultDisplay().getHeight()).alpha(0f).setDuration(400);
    }

    /**
     * Places the panel below the screen, then slides it to translationY 0 while fading it to full
     * opacity over 400 ms.
     */
    public void onShowClick(View view){
        favoritesLayout.animate().translationY(getWindowManager().getDefaultDisplay().getHeight()).setDuration(0);
        favoritesLayout.animate().translationY(0).alpha(1f).setDuration(400);

    }
    /**
     * Ends with the panel at display height and alpha 0, the same hidden state that onBackPressed
     * tests for.
     */
    public void onCloseClick(View view){
        favoritesLayout.animate().translationY(-1*getWindowManager().getDefaultDisplay().getHeight()).setDuration(0);
        favoritesLayout.animate().translationY(getWindowManager().getDefaultDisplay().getHeight()).alpha(0f).setDuration(400);

    }

    public void onFavSimpleClick(View v){

    }

    /**
     * Grid adapter over the list it is given, used for the favourites grid and for every pager
     * page. It keeps a reference to that list, and binding also reads likedItems, the cache
     * directory and the activity's purchase and ad state.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        ArrayList<Item> arrayList;

        public MyAdapter(ArrayList<Item> _arrayList){
            this.arrayList = _arrayList;

        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_grid, parent, false);

            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            View v = holder.view;
            ImageView image = v.findViewById(R.id.imageViewPreview);
            ImageView imageBack = v.findViewById(R.id.imageViewPreviewBack);

            final ImageView like = v.findViewById(R.id.imageLike);


            // Reset to off first, because a recycled holder may still show the heart of its
            // previous item.
            like.setImageDrawable(getResources().getDrawable(R.drawable.heart_off));


            // An item counts as liked when any liked item shares its fileName.
            for(Item item: likedItems){
                if(arrayList.get(position).fileName.equals(item.fileName)){
                    like.setImageDrawable(getResources().getDrawable(R.drawable.heart_on));
                }
            }


            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatabaseHelper likedDb = new DatabaseHelper(MainActivity.this);
                    SQLiteDatabase dbLike = likedDb.getWritableDatabase();

                    // The toggle state is read from the drawable: a constant state equal to
                    // heart_off means the item is not yet liked. Liking inserts a row and appends
                    // to likedItems; unliking deletes every row with that fileName and removes the
                    // item from likedItems.
                    if(like.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.heart_off).getConstantState()){
                        like.setImageDrawable(getResources().getDrawable(R.drawable.heart_on));

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("fileName", arrayList.get(position).fileName);

                        dbLike.insert("items", null, contentValues);

                        likedItems.add(arrayList.get(position));

                    }
                    else{
                        like.setImageDrawable(getResources().getDrawable(R.drawable.heart_off));
                        dbLike.delete("items", "fileName = ?", new String[]{ arrayList.get(position).fileName});

                        likedItems.remove(arrayList.get(position));
                    }

                    likedDb.close();
                    // Refreshes the favourites grid held in the activity's recyclerView field.
                    // Other pages keep their current hearts until their cells are rebound.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });

            ImageView imageCost = v.findViewById(R.id.imageCost);
            // The cost badge shows only for cost "1"; a null or any other value leaves it hidden.
            imageCost.setVisibility(View.INVISIBLE);
            if(arrayList.get(position).cost != null){
                if(arrayList.get(position).cost.equals("1")){
                    imageCost.setVisibility(View.VISIBLE);
                }
            }


            // The cache file named after the item is the download target and also the "is loaded"
            // test that the tap handler uses below.
            final File imageFile = new File(getCacheDir(), arrayList.get(position).fileName);

            if(imageFile.exists()){
                // Disk and memory caching are both disabled, so Glide reads the file from the
                // cache directory on every bind.
                Glide.with(MainActivity.this).load(imageFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(image);
                Glide.with(MainActivity.this).load(imageFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageBack);
            }
            else{
                Glide.with(MainActivity.this).load(new ColorDrawable(Color.BLACK)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(image);
                Glide.with(MainActivity.this).load(new ColorDrawable(Color.BLACK)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageBack);

                // Download the image into the cache, then show it
                storageReference = firebaseStorage.getReference("/files/"+arrayList.get(position).fileName);
                // The download writes straight into imageFile. storageReference is a single
                // activity field that each bind overwrites.
                storageReference.getFile(imageFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        System.out.println(position);
                        // While downloading, the holder may have been recycled for another row. In
                        // that case the file stays cached and is shown on that item's next bind
                        // instead.
                        if(holder.getAdapterPosition() != position){
                            return;
                        }
                        Glide.with(MainActivity.this).load(imageFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(new ColorDrawable(Color.BLACK)).into(image);
                        Glide.with(MainActivity.this).load(imageFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(new ColorDrawable(Color.BLACK)).into(imageBack);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println(e.toString() + " : "+ arrayList.get(position).fileName);
                    }
                });


            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps before the image file exists only show a toast.
                    if(!imageFile.exists()){
                        Toast.makeText(MainActivity.this, "Image loading...", Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // A null cost marks a free item. Any non-null cost, not only "1", takes the
                    // premium path further down.
                    if(arrayList.get(position).cost == null){
                        // Incremented for subscribers too, although they open the item directly
                        // below.
                        clickedCount++;

                        // Free items: an interstitial every 4th click, a rewarded ad on the 12th
                        if(subPurchased){

                            startActivity(new Intent(MainActivity.this, ItemActivity.class).putExtra("fileName", arrayList.get(position).fileName).putExtra("who", arrayList.get(position).who));

                        }
                        else if(clickedCount % 4 == 0 && clickedCount != 12){

                            System.out.println("CLICK");



                            // Reached on counts 4 and 8, since 12 is left to the rewarded branch.
                            // Without a loaded interstitial the item opens at once; otherwise the
                            // item is saved for onAdClosed to open.
                            if(interstitialAd != null && interstitialAd.isLoaded()){
                                selectedItems = arrayList;
                                selectedPosition = position;
                                interstitialAd.show();
                            }
                            else{
                                System.out.println("Error while loading ads");

                                startActivity(new Intent(MainActivity.this, ItemActivity.class).putExtra("fileName", arrayList.get(position).fileName).putExtra("who", arrayList.get(position).who));
                            }


                        }
                        else if(clickedCount == 12){
                            // Reset before trying the ad, so when no ad is ready the 12th tap
                            // opens nothing and counting restarts from 1.
                            clickedCount = 0;

                            if(rewardedAd != null && rewardedAd.isLoaded()){
                                selectedPosition = position;
                                rewardedAd.show(MainActivity.this, new RewardedAdCallback(){
                                    @Override
                                    public void onUserEarnedReward(RewardItem reward){
                                        rewarded = true;
                                        if(alertDialog != null){
                                            alertDialog.cancel();
                                        }
                                    }

                                    @Override
                                    public void onRewardedAdFailedToShow(AdError adError){
                                        Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onRewardedAdClosed(){
                                        if(rewarded){
                                            rewarded = false;

                                            startActivity(new Intent(MainActivity.this, ItemActivity.class).putExtra("fileName", arrayList.get(position).fileName).putExtra("who", arrayList.get(position).who));
                                        }

                                        // A new rewarded ad is created and loaded after every
                                        // close, whether or not the reward was earned, so the next
                                        // slot has one loading.
                                        rewardedAd = new RewardedAd(MainActivity.this, Ad_UNIT_REWARD);

                                        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                                            @Override
                                            public void onRewardedAdLoaded(){

                                            }

                                            @Override
                                            public void onRewardedAdFailedToLoad(LoadAdError loadAdError){
                                                failedLoad = true;
                                            }
                                        });

                                    }
                                });
                            }
                            else if(failedLoad){
                                // Clears the flag before reloading, so another failure sets it
                                // again and the next tap retries again.
                                failedLoad = false;
                                rewardedAd = new RewardedAd(MainActivity.this, Ad_UNIT_REWARD);

                                rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                                    @Override
                                    public void onRewardedAdLoaded(){

                                    }

                                    @Override
                                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError){
                                        failedLoad = true;
                                    }
                                });

                                Toast.makeText(MainActivity.this, "Error while loading ad. Retrying...", Toast.LENGTH_SHORT).show();

                            }
                            else{
                                Toast.makeText(MainActivity.this, "Loading ad...", Toast.LENGTH_SHORT).show();
                            }


                        }
                        else{
                            // Free taps whose count is not a multiple of 4 open the item directly.
                            startActivity(new Intent(MainActivity.this, ItemActivity.class).putExtra("fileName", arrayList.get(position).fileName).putExtra("who", arrayList.get(position).who));
                        }

                    }
                    else{
                        // Non-subscribers get the watch-or-pay dialog, but only once product
                        // details have loaded; before that, the tap does nothing.
                        if(subPurchased){
                            startActivity(new Intent(MainActivity.this, ItemActivity.class).putExtra("fileName", arrayList.get(position).fileName).putExtra("who", arrayList.get(position).who));
                        }
                        else{

                            if(skuDetails != null){
                                View alert = getLayoutInflater().inflate(R.layout.alert_watch, null, false);
                                buttonPay = alert.findViewById(R.id.buttonPay);
                                buttonWatch = alert.findViewById(R.id.buttonWatch);
                                // Same 700 ms pulse as the premium-tab dialog, and cancelled by
                                // this dialog's cancel listener.
                                pulseTimer = new Timer();

                                pulseTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(pulsePhase == 0){
                                                    pulsePhase = 1;

                                                    buttonPay.animate().scaleX(1.1f).scaleY(1.2f).setDuration(700);
                                                }
                                                else{
                                                    pulsePhase = 0;
                                                    buttonPay.animate().scaleX(1f).scaleY(1f).setDuration(700);
                                                }
                                            }
                                        });
                                    }
                                }, 700, 700);

                                TextView first = alert.findViewById(R.id.first);
                                TextView terms = alert.findViewById(R.id.terms);
                                TextView privacy = alert.findViewById(R.id.privacy);

                                first.setText(getString(R.string.first1)+" "+skuDetails.getPrice()+" "+getString(R.string.first2));

                                privacy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/privacy")));
                                    }
                                });

                                terms.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/terms")));
                                    }
                                });

                                final TextView trialButton = alert.findViewById(R.id.trial);
                                TextView urlText = alert.findViewById(R.id.url);
                                urlText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url))));
                                    }
                                });

                                trialButton.setText(getString(R.string.trial_1)+" "+skuDetails.getPrice()+" "+getString(R.string.trial_2));

                                buttonPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        billingClient.launchBillingFlow(MainActivity.this, BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build());
                                    }
                                });

                                // A rewarded view unlocks only this item. Earning the reward
                                // cancels the dialog, and closing the ad opens the item only if
                                // the reward was earned; the ad is then reloaded.
                                buttonWatch.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if(rewardedAd != null && rewardedAd.isLoaded()){
                                            selectedPosition = position;
                                            rewardedAd.show(MainActivity.this, new RewardedAdCallback(){
                                                @Override
                                                public void onUserEarnedReward(RewardItem reward){
                                                    rewarded = true;
                                                    alertDialog.cancel();
                                                }

                                                @Override
                                                public void onRewardedAdFailedToShow(AdError adError){
                                                    Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onRewardedAdClosed(){
                                                    if(rewarded){
                                                        rewarded = false;

                                                        startActivity(new Intent(MainActivity.this, ItemActivity.class).putExtra("fileName", arrayList.get(position).fileName).putExtra("who", arrayList.get(position).who));
                                                    }

                                                    rewardedAd = new RewardedAd(MainActivity.this, Ad_UNIT_REWARD);

                                                    rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                                                        @Override
                                                        public void onRewardedAdLoaded(){

                                                        }

                                                        @Override
                                                        public void onRewardedAdFailedToLoad(LoadAdError loadAdError){
                                                            failedLoad = true;
                                                        }
                                                    });

                                                }
                                            });
                                        }
                                        else if(failedLoad){
                                            failedLoad = false;
                                            rewardedAd = new RewardedAd(MainActivity.this, Ad_UNIT_REWARD);

                                            rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                                                @Override
                                                public void onRewardedAdLoaded(){

                                                }

                                                @Override
                                                public void onRewardedAdFailedToLoad(LoadAdError loadAdError){
                                                    failedLoad = true;
                                                }
                                            });

                                            Toast.makeText(MainActivity.this, "Error while loading ad. Retrying...", Toast.LENGTH_SHORT).show();

                                        }
                                        else{
                                            Toast.makeText(MainActivity.this, "Loading ad...", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                });

                                // Cancelling this dialog only stops the pulse timer, since no tab
                                // change needs undoing here.
                                alertDialog = new AlertDialog.Builder(MainActivity.this).setView(alert).create();
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        pulseTimer.cancel();
                                    }
                                });

                                alertDialog.show();

                            }


                        }

                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            // The count follows the held list, so changes to that list show after the adapter is
            // notified.
            return arrayList.size();
        }

        /**
         * Keeps only the cell's root view; its child views are looked up with findViewById on each
         * bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{

            View view;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                view = itemView;
            }
        }
    }
}
