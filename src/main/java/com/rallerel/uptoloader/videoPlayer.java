/*
 * Plays the "vid" URL in a full-screen VideoView. A MediaController anchored to the view supplies
 * the controls, and playback starts right after the ad check.
 */
package com.rallerel.uptoloader;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose URL is in the extra "vid", with playback controls.
 */
public class videoPlayer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        SplashActivity.showImediateAds(this);
        MediaController controls = new MediaController(this);
        // Anchoring to the video places the controls over it.
        controls.setAnchorView(video);
        video.setMediaController(controls);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("vid")));
        // Calling start right after setVideoURI makes playback begin as soon as the video is
        // prepared.
        video.start();
    }
}
