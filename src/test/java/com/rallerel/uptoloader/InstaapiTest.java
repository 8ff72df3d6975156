/*
 * Drives the link screen end to end against the local page server. A link is entered by typing it
 * and tapping Show, pasting, sharing or the keyboard's Go action. Each of these must end with
 * newDownloadDialog under the tag "fragment_info", holding the media lists the page yields.
 * Further tests cover a screen turn while the page loads, and the toasts for an empty link, a page
 * without media and a 404. The last test checks the menu's Go item, which opens the other app or
 * says it is missing.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class InstaapiTest extends HostSupport {
    /**
     * One og:video, one og:image whose query holds "&amp;", and a caption in JSON; the offered
     * image must come back with a plain "&".
     */
    static final String POST = "<meta property=\"og:video\" content=\"http://cdn.test/v.mp4\" />\n"
            + "<meta property=\"og:image\" content=\"http://cdn.test/a.jpg?w=1&amp;h=2\" />\n"
            + "<script>{\"caption\": \"Sunny day\"}</script>\n";

    static instaapi open(Intent intent) {
        instaapi screen = Robolectric.buildActivity(instaapi.class, intent).setup().get();
        // the buttons ignore taps in the first two seconds after the previous one
        idle(2500);
        return screen;
    }

    /**
     * The dialog appears only after the background fetch ends, so the looper runs until the
     * fragment exists.
     */
    static newDownloadDialog waitForDialog(final instaapi screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getSupportFragmentManager().findFragmentByTag("fragment_info") != null;
            }
        });
        return (newDownloadDialog) screen.getSupportFragmentManager().findFragmentByTag("fragment_info");
    }

    /** Types the link on a new post link screen, taps Show and waits for the result dialog. */
    static newDownloadDialog showLink(String link) throws Exception {
        instaapi screen = open(new Intent());
        ((EditText) screen.findViewById(R.id.webobo)).setText(link);
        screen.findViewById(R.id.btnshow).performClick();
        return waitForDialog(screen);
    }

    /**
     * The no-result toast comes after the fetch, not during the click, so it is polled for.
     */
    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void showButtonFetchesThePageAndOffersItsMedia() throws Exception {
        String base = serve();
        // The video tag points at an m3u8 URL, so the dialog must list it under "m3u8list" with
        // its "?t=1" intact and show the m3u8 row.
        pages.put("/p/1", (POST + "<video src=\"" + base + "/live.m3u8?t=1\"></video>\n").getBytes("UTF-8"));
        newDownloadDialog dialog = showLink(base + "/p/1");
        assertEquals(Arrays.asList(base + "/live.m3u8?t=1"), dialog.getArguments().getStringArrayList("m3u8list"));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.linearm3u81).getVisibility());
        assertEquals(Arrays.asList("http://cdn.test/a.jpg?w=1&h=2"), dialog.getArguments().getStringArrayList("imagelist"));
        assertEquals(Arrays.asList("http://cdn.test/v.mp4"), dialog.getArguments().getStringArrayList("videolist"));
        assertEquals("Sunny day", dialog.getArguments().getString("desc"));
    }

    @Test
    public void aPageThatArrivesAfterTheScreenTurnedIsOffered() throws Exception {
        String base = serve();
        // The latch holds back the "/p/slow" answer until the screen has turned, so the page can
        // only arrive after the change.
        final CountDownLatch turned = new CountDownLatch(1);
        server.createContext("/p/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    turned.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // POST is plain ASCII, so its char count equals its UTF-8 byte length.
                exchange.sendResponseHeaders(200, POST.length());
                exchange.getResponseBody().write(POST.getBytes("UTF-8"));
                exchange.close();
            }
        });
        ActivityController<instaapi> controller = Robolectric.buildActivity(instaapi.class).setup();
        idle(2500);
        ((EditText) controller.get().findViewById(R.id.webobo)).setText(base + "/p/slow");
        controller.get().findViewById(R.id.btnshow).performClick();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        turned.countDown();
        // The dialog is awaited on controller.get() after the change, so the result must reach the
        // screen that exists when the page arrives.
        assertEquals("Sunny day", waitForDialog(controller.get()).getArguments().getString("desc"));
    }

    @Test
    public void pastedSharedAndKeyboardLinksAreFetchedToo() throws Exception {
        pages.put("/p/1", POST.getBytes("UTF-8"));
        String link = serve() + "/p/1";
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip wraps the link in other words; tapping btndl must put only the http link into
        // the field.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "look: " + link + " nice"));
        instaapi pasted = open(new Intent());
        pasted.findViewById(R.id.btndl).performClick();
        assertEquals(link, ((EditText) pasted.findViewById(R.id.webobo)).getText().toString());
        waitForDialog(pasted);

        // The shared text also has a leading word, and the screen must fetch its link without any
        // tap.
        waitForDialog(open(new Intent().putExtra("sharedurl", "look: " + link)));

        instaapi typed = open(new Intent());
        EditText field = (EditText) typed.findViewById(R.id.webobo);
        field.setText(link);
        // The keyboard's Go action must start the same fetch as Show.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitForDialog(typed);
    }

    @Test
    public void badLinksAndPagesWithoutMediaAreReported() throws Exception {
        pages.put("/empty", "<html>nothing here</html>".getBytes("UTF-8"));
        String base = serve();
        instaapi screen = open(new Intent());
        screen.findViewById(R.id.btnshow).performClick();
        // With the field empty, the toast appears at once, so no wait is needed.
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.webobo)).setText(base + "/empty");
        // Waits out the two-second tap guard before the next Show.
        idle(2500);
        screen.findViewById(R.id.btnshow).performClick();
        waitForToast("There is No result to show. please try Other Link!");

        // Clearing the identical earlier toast keeps the next wait from passing on it.
        ShadowToast.reset();
        idle(2500);
        ((EditText) screen.findViewById(R.id.webobo)).setText(base + "/missing");
        screen.findViewById(R.id.btnshow).performClick();
        waitForToast("There is No result to show. please try Other Link!");
    }

    @Test
    public void goOpensTheOtherAppOrSaysItIsMissing() {
        // Each screen is paired with the package its Go item launches.
        Class[] screens = {instaapi.class, whatsappapi.class};
        String[] packages = {"com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < screens.length; i++) {
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(screens[i]).setup().get();
            // With no launcher registered for the package, Go must show the not-installed toast.
            shadowOf(screen).clickMenuItem(R.id.go);
            assertEquals("The app is not installed!", ShadowToast.getTextOfLatestToast());

            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = packages[i];
            launcher.activityInfo.name = packages[i] + ".Main";
            // Registering a launcher activity for the package lets the second tap resolve and
            // start it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packages[i]), launcher);
            shadowOf(screen).clickMenuItem(R.id.go);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(packages[i] + ".Main", started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
