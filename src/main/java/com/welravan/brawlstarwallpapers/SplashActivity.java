/*
 * A launcher screen with no layout: it starts a Firebase Storage download of files.json into the
 * cache directory and, when that task finishes, opens MainActivity and closes itself.
 */
package com.welravan.brawlstarwallpapers;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetch the catalogue into the cache; on failure MainActivity uses the one fetched before, or shows its error
        FirebaseStorage.getInstance().getReference("files.json").getFile(new File(getCacheDir(), "files.json"))
                .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        // Runs on success and failure alike, since onComplete fires either way;
                        // finish removes the splash so Back from the main screen does not return
                        // to it.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                });
    }
}
