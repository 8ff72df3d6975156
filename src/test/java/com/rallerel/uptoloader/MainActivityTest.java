/*
 * Drives MainActivity under Robolectric, checking that its list opens each screen, that a shared
 * text is handed on, and that each screen opens with an empty banner area while raising the stored
 * "adcount". launch and launcher start an activity from an intent the way the home screen would.
 * The first test then reuses the last intent its list started to open MainActivity again in
 * settings mode.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends HostSupport {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before a
     * test reads them.
     */
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void mainScreenOpensEveryScreen() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        MainActivity main = launch(launcher());
        // The list has no id to look up; it is taken as the first child of the content view.
        ListView entries = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The expected targets are in row order, and the last row opens MainActivity itself.
        Class[] screens = {instaapi.class, whatsappapi.class, recyclerview.class, queue.class, MainActivity.class};
        assertEquals(screens.length, entries.getAdapter().getCount());
        assertEquals(main.getString(R.string.mn_instaapi), entries.getAdapter().getItem(0));
        Intent opened = null;
        for (int i = 0; i < screens.length; i++) {
            entries.performItemClick(null, i, i);
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Only the fifth row (index 4) carries settings=true; every other row must carry
            // false.
            assertEquals(i == 4, opened.getBooleanExtra("settings", false));
        }
        // After the loop, opened holds the last row's intent, so this launch should show
        // SettingsFragment.
        MainActivity settings = launch(opened);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
    }

    @Test
    public void sharedTextGoesOnToThePostLinkScreen() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://host/p/1");
        MainActivity main = launch(send);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(instaapi.class.getName(), opened.getComponent().getClassName());
        assertEquals("see https://host/p/1", opened.getStringExtra("sharedurl"));
    }

    @Test
    public void screensOpenWithNoAdAndCountTowardTheInterstitial() {
        Class[] screens = {instaapi.class, whatsappapi.class, recyclerview.class, queue.class};
        for (Class screen : screens) {
            Activity opened = (Activity) Robolectric.buildActivity(screen).setup().get();
            assertEquals(0, ((LinearLayout) opened.findViewById(R.id.banner_layout)).getChildCount());
        }
        // "adcount" reads as 1 when unset, and each of the four screens adds one, so the test
        // expects 1 + 4 = 5.
        assertEquals(1 + screens.length, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("adcount", 1));
    }
}
