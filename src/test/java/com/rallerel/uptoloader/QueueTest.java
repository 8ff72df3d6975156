/*
 * Tests the queue screen over downloads whose ids sit in MainActivity.downloadid. It swaps in a
 * DownloadManager shadow whose query waits 5 ms and records the calling thread. download()
 * enqueues through downloaderFile.notificationDownloader and marks each request as running at 2.5
 * MB of 10 MB. The tests read the rows' text, remove a row, let a finished download drop out, and
 * count the threads that poll to show each row polls from one thread that stops with its screen.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Utils.downloaderFile;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

@Config(shadows = QueueTest.DeviceDownloadManager.class)
public class QueueTest extends HostSupport {

    /**
     * As on a device, a query takes a few milliseconds (it crosses to the download service) and
     * its cursor reads the sizes with getInt too, which Robolectric's reads with getLong only.
     */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {
        /** The threads that have queried the downloads. */
        static final Set<Thread> pollers = Collections.newSetFromMap(new ConcurrentHashMap<Thread, Boolean>());

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            pollers.add(Thread.currentThread());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Puts back the interrupt flag so a poller that was told to stop still sees it.
                Thread.currentThread().interrupt();
            }
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Takes the larger of the int value and the long value cut to int; for a size
                    // of 10485760, which fits in an int, both give 10485760.
                    return Math.max(super.getInt(column), (int) super.getLong(column));
                }
            };
        }
    }

    static ShadowDownloadManager.ShadowRequest download(String name) {
        // The returned id is added to downloadid, which is what makes the queue list this
        // download.
        long id = downloaderFile.notificationDownloader(Robolectric.buildActivity(MainActivity.class).get(),
                "http://cdn.test/" + name, new File(baseFolder(), name).getPath(), true);
        MainActivity.downloadid.add(id);
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(10485760);
        // 2621440 of 10485760 bytes is 25%, shown as "2.50 MB / 10.00 MB".
        request.setBytesSoFar(2621440);
        return request;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void queueShowsProgressAndDropsRemovedAndEndedDownloads() throws Exception {
        download("first.mp4");
        final ShadowDownloadManager.ShadowRequest second = download("second.jpg");
        final long secondId = MainActivity.downloadid.get(1);
        // opened, left and opened again: the first screen's rows still poll
        Robolectric.buildActivity(queue.class).setup().pause().stop().destroy();
        queue screen = Robolectric.buildActivity(queue.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_queue);
        // Rows fill in from a background poll, so the test waits for the text instead of reading
        // it at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(list, 1, R.id.percentage).equals("25%");
            }
        });
        assertEquals("second.jpg", text(list, 1, R.id.title));
        assertEquals("2.50 MB / 10.00 MB", text(list, 1, R.id.megabyte));

        // Removing row 0 drops the first id, leaving only the second download's id.
        row(list, 0).findViewById(R.id.remover).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(secondId), MainActivity.downloadid);

        // Once marked successful, the next poll should drop both the row and its id.
        second.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 0 && MainActivity.downloadid.isEmpty();
            }
        });
    }

    @Test
    public void aRowPollsOnceHoweverOftenItIsBoundAndStopsWithItsScreen() throws Exception {
        download("first.mp4");
        ActivityController<queue> controller = Robolectric.buildActivity(queue.class).setup();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.my_recycler_queue);
        // Rebinding row 0 three times must still leave a single poller for it.
        for (int i = 0; i < 3; i++) {
            list.getAdapter().notifyDataSetChanged();
            row(list, 0);
        }
        Thread.sleep(200);
        DeviceDownloadManager.pollers.clear();
        Thread.sleep(200);
        // Clearing between two sleeps counts only threads that polled in the second 200 ms, and
        // exactly one is expected.
        assertEquals(1, DeviceDownloadManager.pollers.size());

        controller.get().finish();
        controller.pause().stop().destroy();
        Thread.sleep(200);
        DeviceDownloadManager.pollers.clear();
        Thread.sleep(200);
        // Once the screen is destroyed, no thread may poll any more.
        assertEquals(0, DeviceDownloadManager.pollers.size());
    }
}
