/*
 * Exercises the helpers in the Utils package under Robolectric, each test on its own. Permission's
 * check either runs its action or asks for the permission. TaskAsyncRequest hands each response to
 * a Handler. The webtools and allinone text helpers pick out links, regex groups, extensions and
 * playlist segments. The allinone checks cover file types, progress text and moving files.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import Utils.Permission;
import Utils.TaskAsyncRequest;
import Utils.allinone;
import Utils.webtools;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class UtilsTest extends HostSupport {

    @Test
    public void permissionRunsTheActionWhenHeldAndAsksOtherwise() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array, so the anonymous Runnable can count its runs; a plain local int
        // could not be changed from inside it.
        final int[] runs = {0};
        Permission permission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        }, 77);
        // The permission is not granted yet, so check is expected to request it with code 77 and
        // leave the action unrun.
        permission.check(activity);
        assertEquals(0, runs[0]);
        assertEquals(77, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Once the shadow application holds the permission, the same check is expected to run the
        // action exactly once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permission.check(activity);
        assertEquals(1, runs[0]);
    }

    @Test
    public void asyncRequestHandsTheResponseToTheHandler() throws Exception {
        // Body served at /page; it is expected back as "hello\n", with a newline after the line.
        pages.put("/page", "hello".getBytes("UTF-8"));
        String base = serve();
        final List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the original after handleMessage
                // returns, clearing its fields.
                received.add(Message.obtain(msg));
            }
        };
        // Three requests, each with its own code; /echo is expected to answer with the method and
        // body, and /missing with nothing.
        new TaskAsyncRequest(handler, 7).runAsync(base + "/echo", "post", "a=1&b=2");
        new TaskAsyncRequest(handler, 8).runAsync(base + "/page", "get", "");
        new TaskAsyncRequest(handler, 9).runAsync(base + "/missing", "get", "");
        // Polls until all three replies are in; the asserts index them in start order, so they
        // rely on the replies arriving in that order.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 3;
            }
        });
        assertEquals(7, received.get(0).what);
        assertEquals("POST a=1&b=2\n", received.get(0).obj);
        assertEquals("hello\n", received.get(1).obj);
        // A missing page is expected to give an empty string rather than null.
        assertEquals("", received.get(2).obj);
    }

    @Test
    public void linksArePickedOutOfText() {
        assertEquals("https://host/p/1?x=2", webtools.builderURL("look https://host/p/1?x=2 now"));
        assertEquals("https://host/p/1", webtools.builderURL("  host/p/1 "));
        assertEquals("", webtools.builderURL("   "));
        // No match gives ""; the array form returns group 1 of each match, so "a1" gives "1" and
        // "b22" gives "22"; &amp; becomes &.
        assertEquals("", allinone.getRegexBack("no match", "(x+)"));
        assertEquals(Arrays.asList("1", "22"), allinone.getRegexBackArray("a1 b22 c", "[ab](\\d+)"));
        assertEquals("http://cdn/a.jpg?w=1&h=2", allinone.xmlCharacterConverter("http://cdn/a.jpg?w=1&amp;h=2"));
    }

    @Test
    public void extensionsAndPlaylistSegmentsFollowTheirRules() {
        // The extension is expected from the last path segment only, so the .png in the query and
        // the .5 in the fragment are ignored; no path, or a name with no dot, gives "".
        assertEquals(".jpg", webtools.getExtensionFromUrl("https://cdn/x/a_n.jpg?x=1.png"));
        assertEquals(".mp4", webtools.getExtensionFromUrl("https://cdn/v.mp4#t=1.5"));
        assertEquals("", webtools.getExtensionFromUrl("https://cdn.example.com"));
        assertEquals("", webtools.getExtensionFromUrl("https://cdn.example.com/media/file"));
        // Comment lines and blank or space-only lines are dropped, and relative segments are kept
        // as written.
        assertEquals(Arrays.asList("/s/1.ts", "http://h/2.ts"),
                webtools.getUrlFromM3U8("#EXTM3U\n#EXTINF:2,\n/s/1.ts\n\n  \n#EXTINF:2,\nhttp://h/2.ts\n#EXT-X-ENDLIST"));
    }

    @Test
    public void fileTypesComeFromTheNameInAnyCase() {
        // The dot in folder "b.c" must not count, and case is ignored.
        assertTrue(allinone.isVideo("/a/b.c/CLIP.MP4"));
        assertTrue(allinone.isAudio("/a/song.Mp3"));
        assertTrue(allinone.isImage("/a/pic.JPEG"));
        assertTrue(allinone.isPDF("/a/doc.PDF"));
        assertFalse(allinone.isImage("/a/notes.txt"));
        // The .mp4 is in a folder name and the file "mp4" has no extension, so this is not a
        // video.
        assertFalse(allinone.isVideo("/a.mp4/mp4"));
        // The text fits 25 as a percentage of the total: 10485760 bytes is 10.00 MB, and a quarter
        // of that is 2.50 MB.
        assertEquals("2.50 MB / 10.00 MB", allinone.getBytesDownloaded(25, 10485760));
    }

    @Test
    public void moveFileCopiesAndRemovesTheSourceOnlyWhenAsked() throws IOException {
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        File src = new File(folder, "a.txt");
        File target = new File(folder, "target");
        target.mkdir();
        FileOutputStream out = new FileOutputStream(src);
        out.write("data".getBytes("UTF-8"));
        out.close();
        // Copy only: the source stays, and the copy has the 4 bytes of "data".
        allinone.moveFile(src, target, false);
        assertTrue(src.exists());
        assertEquals(4, new File(target, "a.txt").length());
        // Removes the first copy, so the next length check can only pass on the new one.
        new File(target, "a.txt").delete();
        allinone.moveFile(src, target, true);
        assertFalse(src.exists());
        assertEquals(4, new File(target, "a.txt").length());
        // The source is gone after the move, so moving it again must throw IOException.
        try {
            allinone.moveFile(src, target, true);
            fail("a missing file cannot be moved");
        } catch (IOException expected) {
        }
    }
}
