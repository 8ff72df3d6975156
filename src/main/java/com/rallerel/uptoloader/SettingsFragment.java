/*
 * Preference screen for the base folder and two notification switches, all stored in the
 * SharedPreferences file named by pref_appname. On creation it checks the storage permission and,
 * once the permission is granted, puts the folder from mBaseFolderPath into the path summary.
 * Tapping path repeats the check and opens the directory picker, and onActivityResult saves the
 * picked folder under pref_dir. Both checks use GET_PERMISSION_FOR_DIR and overwrite mPermission,
 * so onRequestPermissionsResult acts only on the latest one.
 */
package com.rallerel.uptoloader;

import Utils.Permission;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;

import java.io.File;

public class SettingsFragment extends PreferenceFragmentCompat {
    Preference path;
    SharedPreferences preferences;
    Permission mPermission;
    /**
     * Request code for the directory picker activity; onActivityResult matches on it.
     */
    int REQUEST_DIRECTORY = 198;
    //request code for the storage permission needed by the directory picker
    final int GET_PERMISSION_FOR_DIR = 1920;
    String folderName;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preference);
        // The key "path" must exist in R.xml.preference, because path is dereferenced for the
        // click listener and the summaries.
        path = findPreference("path");
        // This is the same file that the listeners and mBaseFolderPath use.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname) , Context.MODE_PRIVATE);
        folderName = getResources().getString(R.string.foldername);
        // Held back until the permission is granted, because mBaseFolderPath may create a folder
        // on external storage.
        Runnable func = new Runnable() {
            @Override
            public void run() {
                    path.setSummary(mBaseFolderPath());
            }
        };
        mPermission = new Permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},func, GET_PERMISSION_FOR_DIR);
        // Below Android 6.0, or when the permission is already granted, this sets the summary
        // immediately; otherwise it waits for onRequestPermissionsResult.
        mPermission.check(getActivity());
        SwitchPreferenceCompat notification = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notification));
        // The shown state is read from the pref_appname file and defaults to true when the key has
        // never been written.
        notification.setChecked(preferences.getBoolean(getString(R.string.pref_notification), true));
        notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object isdataTrafficEnabled) {
                // Return true to have the state of the Preference change.
                boolean isDataTrafficOn = (boolean)isdataTrafficEnabled;
                SharedPreferences sharedpref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname) , Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedpref.edit();
                e.putBoolean(getResources().getString(R.string.pref_notification), isDataTrafficOn);
                e.apply();
                return true;
            }
        });

        SwitchPreferenceCompat notificationD = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notificationdownloader));
        notificationD.setChecked(preferences.getBoolean(getString(R.string.pref_notificationdownloader), true));
        notificationD.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object isdataTrafficEnabled) {
                // Return true to have the state of the Preference change.
                boolean isDataTrafficOn = (boolean)isdataTrafficEnabled;
                SharedPreferences sharedpref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname) , Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedpref.edit();
                e.putBoolean(getResources().getString(R.string.pref_notificationdownloader), isDataTrafficOn);
                e.apply();
                return true;
            }
        });
        path.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        dirPicker();
                    }
                };
                // A fresh Permission replaces the startup one, so a grant for this request opens
                // the picker instead of updating the summary.
                mPermission = new Permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},func, GET_PERMISSION_FOR_DIR);
                mPermission.check(getActivity());
                return true;
            }
        });
        //Just show ads
        SplashActivity.showImediateAds(getActivity());

    }

    void  dirPicker(){
        Intent pre = new Intent(getActivity(), directoryPicker.class);
        pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
        // The picked folder comes back to onActivityResult under REQUEST_DIRECTORY (198).
        startActivityForResult(pre,REQUEST_DIRECTORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == REQUEST_DIRECTORY && data != null) {
            // resultCode is not checked: for any returned Intent, the directory extra is saved
            // under pref_dir, which mBaseFolderPath reads, and is also shown as the summary.
            SharedPreferences sharedpref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname) , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpref.edit();
            editor.putString(getResources().getString(R.string.pref_dir) , data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
            editor.apply();
            path.setSummary(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GET_PERMISSION_FOR_DIR:
                // Only the first result is read, because each request asks for the single
                // WRITE_EXTERNAL_STORAGE permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // run what the last check asked for: the summary at startup, the picker on a tap
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 500 ms later on the main thread; grantedPermission runs the
                            // stored Runnable and then shows a success toast.
                            mPermission.grantedPermission(getActivity());
                        }
                    }, 500);

                } else {
                    // A denial shows a long toast with the same text as
                    // Permission.notgrantedPermission, also after 500 ms, and runs nothing else.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),
                                    "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                                    Toast.LENGTH_LONG).show();
                        }
                    }, 500);
                }
        }
    }

    /**
     * Returns the base folder for media: the stored pref_dir path when one exists, otherwise the
     * default folder under external storage, which it saves so that later calls take the first
     * branch.
     */
    String mBaseFolderPath() {
        //Base Folder path to put image, video in
        //DEFAULT will be Folder* in sdcard/Folder*
        String mBaseFolderPath = "";
        //DIR key in shared preference for BaseFolderPath.
                if (!preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
                    // "DEFAULT" marks a missing key; a stored path is used as it is, and mkdir
                    // creates only its last segment, so the parent folder must already exist.
                    mBaseFolderPath = preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
                    if (!new File(mBaseFolderPath).exists()) {
                        new File(mBaseFolderPath).mkdir();
                    }
                } else {
                    // For example, with foldername "Uploads" this gives the external storage root
                    // followed by "/Uploads".
                    mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
                    if (!new File(mBaseFolderPath).exists()) {
                        new File(mBaseFolderPath).mkdir();
                    }
                    // Saving the default path means that later calls and the picker's result both
                    // go through the stored-path branch.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath);
                    editor.apply();

                }
        return mBaseFolderPath;
    }
}
