/*
 * Picasso fetches the "src" URL in the background and sets the result into the full-screen
 * ImageView once it is loaded. The ad check runs before the load starts.
 */
package com.rallerel.uptoloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image whose URL is in the extra "src".
 */
public class imageview extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        setContentView(image);
        SplashActivity.showImediateAds(this);
        Picasso.with(this).load(getIntent().getStringExtra("src")).into(image);
    }
}
