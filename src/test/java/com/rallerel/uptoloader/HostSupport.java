package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.macao.directorypicker.directoryPicker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: a page server on 127.0.0.1, waiting on the app's background work, the
 * storage permission, files under Robolectric's external storage and the folder picker's walk.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSupport {
    /** Bodies by path; "/echo" answers with the request's method and body. */
    final Map<String, byte[]> pages = new HashMap<>();
    HttpServer server;

    /**
     * Each test gets a new external storage folder, so the roots that FileProvider keeps for the
     * process are dropped, and the queue of the process is emptied.
     */
    @Before
    public void freshDevice() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map) roots.get(null)).clear();
        MainActivity.downloadid.clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the page server and returns its base URL. */
    String serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = pages.get(exchange.getRequestURI().getPath());
                if (exchange.getRequestURI().getPath().equals("/echo")) {
                    body = (exchange.getRequestMethod() + " " + new String(read(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Runs the main looper, with its clock, until done holds; fails after ten seconds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The user allows the storage permission in the system dialog. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File baseFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Uptoloader");
    }

    static File write(File file, String content, long lastModified) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        file.setLastModified(lastModified);
        return file;
    }

    static String text(File file) throws IOException {
        return new String(read(new java.io.FileInputStream(file)), "UTF-8");
    }

    /** Lays the list's whole screen out at 480x800, as its window does, and returns the view of one row. */
    static View row(RecyclerView list, int position) {
        View screen = list.getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Rows of each kind that writeVideosOverGifs writes: more of both than a screen holds. */
    static final int BADGE_ROWS = 8;

    /** Writes gifs and, newer, as many videos into folder, so the videos are listed first. */
    static void writeVideosOverGifs(File folder) throws IOException {
        for (int i = 0; i < 2 * BADGE_ROWS; i++) {
            write(new File(folder, i + (i < BADGE_ROWS ? ".gif" : ".mp4")), "x", 1000000L * (i + 1));
        }
    }

    /**
     * Scrolls a list of writeVideosOverGifs' files down to its end and back: each row shows its
     * own badge alone, whichever row its view showed before.
     */
    static void scrollThroughBadges(RecyclerView list) {
        row(list, 0);
        for (int dy : new int[]{100, -100}) {
            for (int step = 0; step < list.getAdapter().getItemCount(); step++) {
                list.scrollBy(0, dy);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    boolean video = list.getChildAdapterPosition(child) < BADGE_ROWS;
                    assertEquals(video, child.findViewById(R.id.iconplayer).getVisibility() == View.VISIBLE);
                    assertEquals(!video, child.findViewById(R.id.iconplayergif).getVisibility() == View.VISIBLE);
                }
            }
        }
    }

    /**
     * Opens the folder picker that host started, walks from external storage into folder (which
     * lies right below it) and hands the chosen path back to host.
     */
    static void pickFolder(Activity host, File folder) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView folders = (ListView) root.getChildAt(1);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (folders.getAdapter().getItem(i).equals(folder.getName())) {
                folders.performItemClick(null, i, i);
            }
        }
        root.getChildAt(0).performClick();
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
