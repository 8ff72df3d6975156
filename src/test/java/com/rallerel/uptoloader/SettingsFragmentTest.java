/*
 * Tests SettingsFragment as shown by MainActivity when it is started with settings=true. The
 * switches are clicked and read back from the "uptoloader" preferences, and the path entry opens
 * the folder picker, whose choice is saved as pref_dir and shown as the entry's summary. The
 * second test taps the path before storage is granted and checks that the picker still opens once
 * the grant comes in.
 */
package com.rallerel.uptoloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class SettingsFragmentTest extends HostSupport {

    @Test
    public void switchesAreSavedAndThePathIsShownAndPicked() {
        grantStorage();
        // The settings extra makes MainActivity show SettingsFragment in its content view.
        MainActivity host = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("settings", true)).setup().get();
        idle(0);
        SettingsFragment settings = (SettingsFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("uptoloader", 0);
        // The summary shows the base folder, which must exist as a directory by now.
        assertEquals(baseFolder().getPath(), settings.findPreference("path").getSummary());
        assertTrue(baseFolder().isDirectory());

        // The switches start on, so one click turns each off and a second click turns it back on.
        settings.findPreference("pref_notification").performClick();
        settings.findPreference("pref_notificationdownloader").performClick();
        assertFalse(preferences.getBoolean("pref_notification", true));
        assertFalse(preferences.getBoolean("pref_notificationdownloader", true));
        settings.findPreference("pref_notificationdownloader").performClick();
        assertTrue(preferences.getBoolean("pref_notificationdownloader", false));

        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        other.mkdirs();
        // With storage granted, clicking the path opens the folder picker directly.
        settings.findPreference("path").performClick();
        pickFolder(host, other);
        assertEquals(other.getPath(), preferences.getString("pref_dir", ""));
        assertEquals(other.getPath(), settings.findPreference("path").getSummary());
    }

    @Test
    public void aPathTappedBeforeThePermissionOpensThePickerOnceItIsGranted() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("settings", true)).setup().get();
        idle(0);
        SettingsFragment settings = (SettingsFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Without the grant, the click only asks for the permission.
        settings.findPreference("path").performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();

        grantStorage();
        // Feeds the recorded request back as granted; idle(500) lets the delayed picker open
        // before a folder is chosen.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(500);
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        other.mkdirs();
        pickFolder(host, other);
        assertEquals(other.getPath(), settings.findPreference("path").getSummary());
    }
}
