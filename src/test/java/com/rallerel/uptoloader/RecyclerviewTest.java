/*
 * Tests the recyclerview screen over five files written to the base folder before each test:
 * listing, search, changing the folder, and the play, rename, move, share and delete actions. Menu
 * positions follow the javadoc order, so 1 is rename, 2 is move, 3 is share and 4 is delete. menu
 * and longPressMenu open a row's popup, and pick clicks an item in the newest popup window.
 * renameTo fills the rename dialog's field and confirms it.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class RecyclerviewTest extends HostSupport {
    recyclerview screen;
    RecyclerView list;

    @Before
    public void saveFiles() throws Exception {
        grantStorage();
        // Each file gets a larger third argument than the one before; the listing test expects
        // clip first and doc last.
        write(new File(baseFolder(), "doc.pdf"), "pdf", 1000000L);
        write(new File(baseFolder(), "song.mp3"), "mp3", 2000000L);
        write(new File(baseFolder(), "notes.txt"), "txt", 3000000L);
        write(new File(baseFolder(), "pic.png"), "png", 4000000L);
        write(new File(baseFolder(), "clip.mp4"), "mp4", 5000000L);
        screen = Robolectric.buildActivity(recyclerview.class).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
    }

    String title(int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /** Opens a row's menu and picks one of play, rename, move, share, delete. */
    void menu(int position, int item) {
        row(list, position).findViewById(R.id.menu).performClick();
        pick(item);
    }

    /** Picks an item of the menu that a long press on the row opens. */
    void longPressMenu(int position, int item) {
        row(list, position).findViewById(R.id.card_view).performLongClick();
        pick(item);
    }

    void pick(int item) {
        // The row menu shows as a popup window whose content is a ListView.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, item);
        idle(0);
    }

    AlertDialog renameTo(String name) {
        dialog_rename rename = (dialog_rename) screen.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        // The name field is the first child of the AlertDialog's custom area.
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        return dialog;
    }

    @Test
    public void mediaFilesAreListedNewestFirstSearchedAndTheFolderChanged() throws Exception {
        assertEquals(baseFolder().getPath(), ((Button) screen.findViewById(R.id.btndir)).getText().toString());
        // Five files give four rows. The later removals leave only clip, pic, song and doc, so
        // notes.txt is not listed.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("clip", title(0));
        assertEquals("doc", title(3));
        // The file's content "mp4" is 3 bytes.
        assertEquals("3 B", ((TextView) row(list, 0).findViewById(R.id.size)).getText().toString());

        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("PI", false);
        // "PI" matches only "pic", regardless of case.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("pic", title(0));

        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        writeVideosOverGifs(other);
        screen.findViewById(R.id.btndir).performClick();
        pickFolder(screen, other);
        // The picked folder is saved as pref_dir in the "uptoloader" preferences.
        assertEquals(other.getPath(), RuntimeEnvironment.getApplication().getSharedPreferences("uptoloader", 0).getString("pref_dir", ""));
        assertEquals(other.getPath(), ((Button) screen.findViewById(R.id.btndir)).getText().toString());
        // After the folder changes, the list shows 2 * BADGE_ROWS rows from the Other folder.
        assertEquals(2 * BADGE_ROWS, list.getAdapter().getItemCount());
        scrollThroughBadges(list);
    }

    @Test
    public void eachFileIsPlayedRenamedMovedSharedAndDeleted() throws Exception {
        row(list, 0).findViewById(R.id.card_view).performClick();
        // Tapping a row opens the file itself, here clip.mp4.
        assertTrue(shadowOf(screen).getNextStartedActivity().getData().getPath().endsWith("/clip.mp4"));

        menu(0, 1);
        renameTo("holiday");
        assertTrue(new File(baseFolder(), "holiday.mp4").exists());
        assertEquals("holiday", title(0));

        File moved = new File(Environment.getExternalStorageDirectory(), "Moved");
        moved.mkdirs();
        // After the rename the rows are holiday, pic, song and doc, so row 1 is pic.
        menu(1, 2);
        pickFolder(screen, moved);
        assertTrue(new File(moved, "pic.png").exists());
        assertFalse(new File(baseFolder(), "pic.png").exists());
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());
        // moved into the folder it already lies in
        menu(0, 2);
        pickFolder(screen, baseFolder());
        // Moving into its own folder leaves the file and its content as they were.
        assertEquals("mp4", text(new File(baseFolder(), "holiday.mp4")));

        // With pic gone, row 1 is song, so the share type is audio/mpeg.
        menu(1, 3);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mpeg", share.getType());

        // The row view is kept before the delete so it can be tapped while the list is still
        // laying out.
        View song = row(list, 1);
        menu(1, 4);
        assertFalse(new File(baseFolder(), "song.mp3").exists());
        assertEquals(Uri.fromFile(new File(baseFolder(), "song.mp3")), lastScan());
        // tapped while the list lays the removal out
        shadowOf(screen).clearNextStartedActivities();
        song.findViewById(R.id.card_view).performClick();
        // The stale row starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 is now doc; this time it is deleted through the long-press menu.
        longPressMenu(1, 4);
        assertFalse(new File(baseFolder(), "doc.pdf").exists());
        assertEquals(Uri.fromFile(new File(baseFolder(), "doc.pdf")), lastScan());
        assertEquals("holiday", title(0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The file the media scanner was last asked to scan. */
    static Uri lastScan() {
        // The last broadcast sent must be the scan request; its data is the file's URI.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return scan.getData();
    }

    @Test
    public void anEmptyNameIsRefused() {
        menu(0, 1);
        // A name of only a space is refused, and all five files stay as they were.
        renameTo(" ");
        assertEquals("Please enter a name!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(baseFolder(), "clip.mp4").exists());
        assertEquals(5, baseFolder().listFiles().length);
    }
}
