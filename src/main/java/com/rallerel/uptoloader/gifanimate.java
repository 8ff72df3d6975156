package com.rallerel.uptoloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Plays the animated gif whose file path is in the extra "gif".
 */
public class gifanimate extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView gif = new ImageView(this);
        setContentView(gif);
        SplashActivity.showImediateAds(this);
        Glide.with(this).load(new File(getIntent().getStringExtra("gif"))).asGif().into(gif);
    }
}
