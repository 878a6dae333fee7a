package com.welravan.brawlstarwallpapers;

import java.util.ArrayList;

// One wallpaper of the catalogue files.json, read by Gson
public class Item {

    String fileName;
    String who;
    // "1" marks a premium wallpaper, absent for free ones
    String cost;
    ArrayList<String> categories;
}
