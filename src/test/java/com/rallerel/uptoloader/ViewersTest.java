/*
 * Starts each viewer activity with the extra it reads and checks the view it puts up. gifanimate
 * gets a GIF file path under "gif", imageview a served PNG URL under "src", and videoPlayer a
 * video URL under "vid". The first two load asynchronously, so the test polls their ImageView
 * until the expected drawable appears.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class ViewersTest extends HostSupport {
    /** A one-pixel GIF89a. */
    static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, 0, 0, 0, 0, 0,
            0x21, (byte) 0xf9, 4, 0, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    /**
     * Takes the first child of the content frame as an ImageView, so the activity must have set an
     * ImageView as its content; any other view fails the cast.
     */
    static ImageView content(android.app.Activity activity) {
        return (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void gifImageAndVideoAreShown() throws Exception {
        File gif = new File(baseFolder(), "a.gif");
        // Creates the parent folders, so the file can be written.
        gif.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(gif);
        out.write(GIF);
        out.close();
        final ImageView animation = content(Robolectric.buildActivity(gifanimate.class, new Intent().putExtra("gif", gif.getPath())).setup().get());
        // Loading is asynchronous; the test waits for Glide's GifDrawable rather than any
        // drawable.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return animation.getDrawable() instanceof GifDrawable;
            }
        });

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A width of 4 pixels tells the downloaded image apart from any other drawable the view
        // may hold before it.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        pages.put("/a.png", png.toByteArray());
        final ImageView image = content(Robolectric.buildActivity(imageview.class, new Intent().putExtra("src", serve() + "/a.png")).setup().get());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 4;
            }
        });

        videoPlayer player = Robolectric.buildActivity(videoPlayer.class, new Intent().putExtra("vid", "http://cdn.test/v.mp4")).setup().get();
        // The shadow records the URI and the last call made on the VideoView, without playing
        // anything.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://cdn.test/v.mp4", video.getVideoURIString());
        // START means the player called start() on the view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
