package com.rallerel.uptoloader;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, run by the README's start command: Robolectric, the host, creates App and
 * launches the launcher activity; this prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView entries = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(main.getTitle());
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            System.out.println("  " + entries.getAdapter().getItem(i));
        }
    }
}
