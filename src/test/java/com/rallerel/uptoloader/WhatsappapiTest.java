/*
 * Builds the whatsappapi screen over a WhatsApp/Media/.Statuses folder on mounted external
 * storage, with storage access granted before each test. One test checks the newest-first order,
 * what a click on each kind of row starts, saving and sharing. It also checks that folder rows
 * show no thumbnail after their views are recycled. The other checks the message for an empty
 * folder.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WhatsappapiTest extends HostSupport {
    /**
     * Set afresh by mountStorage before each test.
     */
    File statuses;

    @Before
    public void mountStorage() {
        // Marks external storage mounted before the status folder is made under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        grantStorage();
    }

    @Test
    public void statusesAreListedNewestFirstAndSavedSharedOpened() throws Exception {
        // The last argument sets each file's time; newest first puts new.mp4 in row 0, mid.jpg in
        // row 1 and old.gif in row 2.
        write(new File(statuses, "old.gif"), "gif", 1000000L);
        write(new File(statuses, "mid.jpg"), "jpg", 2000000L);
        write(new File(statuses, "new.mp4"), "mp4", 3000000L);
        whatsappapi screen = Robolectric.buildActivity(whatsappapi.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());

        // A video row's card is expected to open ACTION_VIEW on its file.
        row(list, 0).findViewById(R.id.card_view).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith("/new.mp4"));

        // A GIF row opens gifanimate with the absolute path under "gif".
        row(list, 2).findViewById(R.id.card_view).performClick();
        Intent gif = shadowOf(screen).getNextStartedActivity();
        assertEquals(gifanimate.class.getName(), gif.getComponent().getClassName());
        assertEquals(new File(statuses, "old.gif").getAbsolutePath(), gif.getStringExtra("gif"));

        // Save is expected to copy the status into baseFolder, keep the original and show a toast.
        row(list, 1).findViewById(R.id.save).performClick();
        assertEquals("jpg", text(new File(baseFolder(), "mid.jpg")));
        assertTrue(new File(statuses, "mid.jpg").exists());
        assertEquals("Saved Successful.", ShadowToast.getTextOfLatestToast());

        row(list, 1).findViewById(R.id.view).performClick();
        // The started intent wraps the share intent under EXTRA_INTENT; its type follows the .jpg
        // name.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());

        // Empties the folder, and a new screen is built, since the list comes from the folder as
        // it is when the activity is set up.
        for (File status : statuses.listFiles()) {
            status.delete();
        }
        writeVideosOverGifs(statuses);
        screen = Robolectric.buildActivity(whatsappapi.class).setup().get();
        scrollThroughBadges((RecyclerView) screen.findViewById(R.id.my_recycler_view));

        // songs over as many folders: a folder's row shows no thumbnail, whichever row its view showed before
        for (File status : statuses.listFiles()) {
            status.delete();
        }
        // Folders get the older times and songs the newer ones, so newest first puts the songs on
        // top: with BADGE_ROWS of 3, the songs get 4000000 to 6000000 and fill rows 0 to 2, while
        // the folders fill rows 3 to 5.
        for (int i = 0; i < 2 * BADGE_ROWS; i++) {
            File status = new File(statuses, i < BADGE_ROWS ? "folder" + i : "song" + i + ".mp3");
            if (i < BADGE_ROWS) {
                status.mkdir();
            } else {
                write(status, "mp3", 0);
            }
            status.setLastModified(1000000L * (i + 1));
        }
        screen = Robolectric.buildActivity(whatsappapi.class).setup().get();
        RecyclerView songs = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        row(songs, 0);
        for (int step = 0; step < songs.getAdapter().getItemCount(); step++) {
            // One 100-pixel step per item, checking every visible child after each step, so folder
            // rows are also checked when their views were last used by song rows.
            songs.scrollBy(0, 100);
            for (int i = 0; i < songs.getChildCount(); i++) {
                View child = songs.getChildAt(i);
                // Positions at BADGE_ROWS or past it hold the folders.
                if (songs.getChildAdapterPosition(child) >= BADGE_ROWS) {
                    assertNull(((ImageView) child.findViewById(R.id.thumbnail)).getDrawable());
                }
            }
        }
    }

    @Test
    public void anEmptyStatusFolderSaysSo() {
        // Nothing is written, so the folder made before the test is empty, and exactly one toast
        // is expected.
        Robolectric.buildActivity(whatsappapi.class).setup();
        assertEquals("No items to display", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
