/*
 * Exercises newDownloadDialog shown over instaapi with lists of image, video and stream links,
 * clicking the controls of each row and checking the intents started, the clipboard, the toasts
 * and the DownloadManager requests Robolectric records. Ids ending in 1 belong to the first row of
 * each kind. The stream tests serve a playlist and its segments over local HTTP through serve and
 * pages, then wait for the dialog's background task, since that download runs off the main thread.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NewDownloadDialogTest extends HostSupport {

    /** Opens the dialog over the post link screen as instaapi does. */
    static newDownloadDialog show(String[] images, String[] videos, String[] m3u8, String desc) {
        // The host is fully set up so its fragment manager can commit the dialog.
        instaapi host = Robolectric.buildActivity(instaapi.class).setup().get();
        newDownloadDialog dialog = new newDownloadDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("imagelist", new ArrayList<>(Arrays.asList(images)));
        args.putStringArrayList("videolist", new ArrayList<>(Arrays.asList(videos)));
        args.putStringArrayList("m3u8list", new ArrayList<>(Arrays.asList(m3u8)));
        args.putString("desc", desc);
        dialog.setArguments(args);
        // idle(0) runs the queued main-looper work, so the dialog's view exists before it is
        // returned.
        dialog.show(host.getSupportFragmentManager(), "fragment_info");
        idle(0);
        return dialog;
    }

    /**
     * Returns the request Robolectric stored for the id that enqueue handed back.
     */
    static DownloadManager.Request request(long id) {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(manager).getRequest(id);
    }

    static File onlyFile(File folder) {
        // Fails unless the folder holds exactly one entry, which is then returned.
        assertEquals(1, folder.listFiles().length);
        return folder.listFiles()[0];
    }

    @Test
    public void rowsDownloadViewWatchAndCopy() {
        grantStorage();
        // One image whose URL has a query string, one video and no stream.
        newDownloadDialog dialog = show(new String[]{"http://cdn.test/a.jpg?w=1"}, new String[]{"http://cdn.test/v.mp4"}, new String[0], "Sunny day");
        assertTrue(dialog.getDialog().isShowing());

        dialog.getView().findViewById(R.id.view1).performClick();
        Intent viewer = shadowOf(dialog.getActivity()).getNextStartedActivity();
        assertEquals(imageview.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://cdn.test/a.jpg?w=1", viewer.getStringExtra("src"));
        dialog.getView().findViewById(R.id.watch1).performClick();
        Intent player = shadowOf(dialog.getActivity()).getNextStartedActivity();
        assertEquals(videoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("http://cdn.test/v.mp4", player.getStringExtra("vid"));

        dialog.getView().findViewById(R.id.btncopytext).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sunny day", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getView().findViewById(R.id.editimage1)).setText("beach");
        // The typed name "beach" gives the destination beach.jpg; the "?w=1" of the URL does not
        // get into the extension.
        dialog.getView().findViewById(R.id.image1).performClick();
        assertEquals(1, MainActivity.downloadid.size());
        DownloadManager.Request image = request(MainActivity.downloadid.get(0));
        assertEquals(Uri.parse("http://cdn.test/a.jpg?w=1"), shadowOf(image).getUri());
        assertEquals(Uri.fromFile(new File(baseFolder(), "beach.jpg")), shadowOf(image).getDestination());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(image).getNotificationVisibility());
        // A row whose download has started is hidden.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearimage1).getVisibility());
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());

        // the download switch turned off in the settings
        RuntimeEnvironment.getApplication().getSharedPreferences("uptoloader", 0).edit()
                .putBoolean("pref_notificationdownloader", false).commit();
        ((EditText) dialog.getView().findViewById(R.id.editvideo1)).setText("");
        // With the name left empty, the destination is some generated name ending in .mp4 in the
        // base folder.
        dialog.getView().findViewById(R.id.video1).performClick();
        DownloadManager.Request video = request(MainActivity.downloadid.get(1));
        assertTrue(shadowOf(video).getDestination().getPath().matches(baseFolder() + "/[^/]+\\.mp4"));
        // With pref_notificationdownloader off, the request's notification is hidden.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(video).getNotificationVisibility());
        idle(0);
        // Once both rows have been downloaded, the test expects the dialog to be gone after the
        // looper idles.
        assertNull(dialog.getDialog());
    }

    @Test
    public void aDownloadAskedBeforeThePermissionStartsOnceItIsGranted() {
        // Storage is not granted here, so the click only asks for the permission and enqueues
        // nothing.
        newDownloadDialog dialog = show(new String[]{"http://cdn.test/a.jpg"}, new String[0], new String[0], "");
        dialog.getView().findViewById(R.id.image1).performClick();
        assertTrue(MainActivity.downloadid.isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(dialog.getActivity()).getLastRequestedPermission();

        grantStorage();
        // Feeds the recorded request back as granted; idle(500) lets the delayed download run.
        dialog.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(500);
        assertEquals(1, MainActivity.downloadid.size());
        assertEquals("The Application has been granted Successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamIsFetchedSegmentBySegmentThenOpenedSharedAndDeleted() throws Exception {
        grantStorage();
        String base = serve();
        // the second segment is named relative to the playlist's folder
        pages.put("/live/list.m3u8", ("#EXTM3U\n#EXTINF:1,\n" + base + "/live/s1.ts\n\n#EXTINF:1,\ns2.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8"));
        // The segment bodies "first-" and "second" join into the expected "first-second".
        pages.put("/live/s1.ts", "first-".getBytes("UTF-8"));
        pages.put("/live/s2.ts", "second".getBytes("UTF-8"));
        pages.put("/p/2", ("<a href=\"" + base + "/live/list.m3u8\">live</a>").getBytes("UTF-8"));
        // The dialog is reached the way a user would, from a page at /p/2 that links to the
        // playlist.
        final newDownloadDialog dialog = InstaapiTest.showLink(base + "/p/2");

        dialog.getView().findViewById(R.id.m3u81).performClick();
        // Polls until the row's finished controls appear, which happens only after the background
        // download ends.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getView().findViewById(R.id.finalleanerm3u81).getVisibility() == View.VISIBLE;
            }
        });
        File stream = onlyFile(baseFolder());
        assertTrue(stream.getName().endsWith(".mp4"));
        assertEquals("first-second", text(stream));
        assertEquals(100, ((ProgressBar) dialog.getView().findViewById(R.id.progressbar1)).getProgress());
        assertEquals("Downloaded Successful.", ShadowToast.getTextOfLatestToast());

        dialog.getView().findViewById(R.id.openm3u81).performClick();
        Intent open = shadowOf(dialog.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        // The file is opened through a content URI, not a file URI.
        assertEquals("content", open.getData().getScheme());
        dialog.getView().findViewById(R.id.sharem3u81).performClick();
        // Sharing goes through a chooser, whose inner intent sits in EXTRA_INTENT and must carry
        // the same URI.
        Intent share = shadowOf(dialog.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting removes the file from disk and hides the whole row.
        dialog.getView().findViewById(R.id.deletem3u81).performClick();
        assertFalse(stream.exists());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearm3u81).getVisibility());
    }

    /** Serves /list.m3u8 listing /s1.ts, which is served, then second; returns the base URL. */
    String serveList(String second) throws IOException {
        grantStorage();
        String base = serve();
        // The playlist is two bare absolute URLs with no #EXT tags; only /s1.ts is given a body
        // here.
        pages.put("/list.m3u8", (base + "/s1.ts\n" + base + second + "\n").getBytes("UTF-8"));
        pages.put("/s1.ts", "first".getBytes("UTF-8"));
        return base;
    }

    /**
     * Polls until the task reports FINISHED, whether it completed, failed or was cancelled.
     */
    static void waitUntilFinished(final AsyncTask task) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
    }

    @Test
    public void aStreamWithAMissingSegmentFails() throws Exception {
        // "/gone.ts" has no entry in pages, so fetching the second segment fails.
        String base = serveList("/gone.ts");
        newDownloadDialog dialog = show(new String[0], new String[0], new String[]{base + "/list.m3u8"}, "");
        dialog.getView().findViewById(R.id.m3u81).performClick();
        waitUntilFinished(dialog.asyncm3u81);
        assertEquals("failed download.", ShadowToast.getTextOfLatestToast());
        // On failure the finished controls stay hidden.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.finalleanerm3u81).getVisibility());
    }

    @Test
    public void stoppingAStreamCancelsItAndLeavesNoPart() throws Exception {
        String base = serveList("/s2.ts");
        final CountDownLatch halfSent = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        // A handler of its own answers /s2.ts. It announces 2000 bytes, sends 1000, signals
        // halfSent, then waits up to 5 seconds for stopped before sending the rest.
        server.createContext("/s2.ts", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 2000);
                exchange.getResponseBody().write(new byte[1000]);
                exchange.getResponseBody().flush();
                halfSent.countDown();
                try {
                    stopped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.getResponseBody().write(new byte[1000]);
                exchange.close();
            }
        });
        newDownloadDialog dialog = show(new String[0], new String[0], new String[]{base + "/list.m3u8"}, "");
        dialog.getView().findViewById(R.id.m3u81).performClick();
        // Kept before the stop click so the test can still wait on this task afterwards.
        AsyncTask task = dialog.asyncm3u81;
        // Stop is clicked only once the download is partway through the second segment.
        assertTrue(halfSent.await(5, TimeUnit.SECONDS));
        dialog.getView().findViewById(R.id.m3u8stop1).performClick();
        // Releases the handler so the server side of the connection can finish.
        stopped.countDown();
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearm3u81).getVisibility());
        waitUntilFinished(task);
        // After the cancelled task ends, no partial file may remain in the base folder.
        assertEquals(0, baseFolder().listFiles().length);
    }
}
