/*
 * Shows one wallpaper full screen from the cached image file named in the starting intent, with
 * the author's name from the same intent, and sets it as the device wallpaper when the button is
 * tapped. The file is read twice: once by Glide to display it, and once when the button streams it
 * to WallpaperManager.
 */
package com.welravan.brawlstarwallpapers;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        // MainActivity opens this screen only once the image is in the cache
        final File image = new File(getCacheDir(), getIntent().getStringExtra("fileName"));

        ImageView imageView = findViewById(R.id.imageView);
        // The file is already local, so Glide keeps no disk or memory copy and decodes it afresh
        // each time the screen opens.
        Glide.with(this).load(image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);

        TextView who = findViewById(R.id.textWho);
        who.setText(getIntent().getStringExtra("who"));

        findViewById(R.id.buttonSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // try-with-resources closes the stream after setStream has read it; a missing
                // cache file (FileNotFoundException) or a failing setStream both end in the Error
                // toast.
                try (FileInputStream stream = new FileInputStream(image)) {
                    WallpaperManager.getInstance(ItemActivity.this).setStream(stream);
                    Toast.makeText(ItemActivity.this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(ItemActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
