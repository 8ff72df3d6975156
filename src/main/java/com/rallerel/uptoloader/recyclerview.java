/*
 * Shows the media files of one base folder, newest first, with a name filter, a folder picker and
 * a banner ad. onCreate asks for storage permission through Permission, and the granted path runs
 * loadMedia, which rebuilds jData from mBaseFolderPath and installs a fresh recylerview_adapter. A
 * folder chosen in dirPicker comes back through onActivityResult, is saved in the shared
 * preferences under pref_dir and is read again by mBaseFolderPath. A move result uses the static
 * filepath as its source file. Both permission checks share one request code, so
 * onRequestPermissionsResult handles them alike.
 */
package com.rallerel.uptoloader;

import Utils.Permission;
import Utils.allinone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.utils.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;


public class recyclerview extends AppCompatActivity implements dialog_rename.OnCompleteListener, SearchView.OnQueryTextListener {

    /**
     * Source of a move handled in onActivityResult; this class only reads it, and while it is
     * empty every move result ends in the failure toast.
     */
    public static String filepath = "";
    private RecyclerView mRecyclerView;
    /**
     * Request code that onActivityResult treats as a move target picked for filepath.
     */
    static int ACTIVITY_CODE_REQUEST_PATH = 234;
    Button dir;

   public String folderName = "";

    /**
     * Unfiltered file list; onQueryTextChange filters a copy of it, so an empty query shows every
     * loaded file again.
     */
    public ArrayList<recylerview_map_adapter> jData;

    /**
     * Replaced on each check, so a denial is reported through whichever Permission was made last.
     */
    Permission mPermission;
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;


    /**
     * Holds the chosen folder under pref_dir; mBaseFolderPath reads it, so it must be set before
     * that method runs.
     */
    SharedPreferences sharedPref;


    /**
     * jData exists before onCreate, so a search typed before any load just finds nothing.
     */
    public recyclerview() {
        jData = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //=====================User interface silence==========================
        try {
            // Going fullscreen is optional; a failure here is swallowed and the screen still
            // loads.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception xp) {
            xp.getStackTrace();
        }
        //====================================================================================================
        setContentView(R.layout.recyclerview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_files));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        SplashActivity.showImediateAds(this);

        //=================================ASK PERMISSION===============================================================

        dir = (Button) findViewById(R.id.btndir);




        // Each tap checks write permission again and opens the picker only through func once that
        // check lets it run.
        dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        dirPicker();
                    }
                };

                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.check(recyclerview.this);
            }
        });

        // Assigned before the permission check below, because func3 calls mBaseFolderPath, which
        // reads sharedPref.
        sharedPref = this.getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        folderName = getResources().getString(R.string.foldername);


        // RecyclerView requires a Layoutmanager to position views item
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);


        // Rows change by replacing the adapter, not by resizing the list view.
        mRecyclerView.setHasFixedSize(true);



        mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerview.this));

        //==================get permission run loadMedia()====================
        Runnable func3 = new Runnable() {
            @Override
            public void run() {
                dir.setText(mBaseFolderPath());
                loadMedia();
            }
        };

        // Uses the same request code as the button's check, so both results land in the single
        // case of onRequestPermissionsResult.
        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func3, CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.check(this);
        // At most one banner network is set up: Appodeal only when both other flags are off,
        // otherwise AdMob before StartApp.
        if (!MInfor.SHOW_ADS && !MInfor.SHOW_STARTAPP_ADS && MInfor.SHOW_APPODEAL_ADS) {
            Appodeal.initialize(this, MInfor.APPODEAL_ID, 135);
            Appodeal.setLogLevel(Log.LogLevel.debug);
            Appodeal.setTesting(true);
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.setBannerCallbacks(new BannerCallbacks() {
                @Override
                public void onBannerLoaded(int i, boolean b) {
                    android.util.Log.d("Appodeal", "onBannerLoaded");

                }

                @Override
                public void onBannerFailedToLoad() {
                    android.util.Log.d("Appodeal", "onBannerFailedToLoad");

                }

                @Override
                public void onBannerShown() {
                    android.util.Log.d("Appodeal", "onBannerShown");

                }

                @Override
                public void onBannerClicked() {

                    android.util.Log.d("Appodeal", "onBannerClicked");

                }
            });
            Appodeal.show(this, Appodeal.BANNER_VIEW);
        } else if (MInfor.SHOW_ADS) {
            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);


            // Create an ad.
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(MInfor.ADMOB_BANNER_ID);
            mAdView.setVisibility(View.VISIBLE);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(MInfor.TEST_DEVICE)
                    .build();
            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
            bannerLayout.addView(mAdView);
        } else if (MInfor.SHOW_STARTAPP_ADS) {
            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);

            // Create StartAppBanner
            Banner startAppBanner = new Banner(this);
            // onReceiveAd asks bannerLayout for a new layout pass so the loaded banner gets its
            // space.
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    // Fires when banner is shown.

                    bannerLayout.requestLayout();

                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Fires when there was a problem in loading the banner content.

                }

                @Override
                public void onClick(View view) {
                    // Fires when banner's onTouch event is triggered.

                }
            });

            // Add StartAppBanner to Layout
            LinearLayout.LayoutParams bannerParameters =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            bannerLayout.addView(startAppBanner, bannerParameters);
            bannerLayout.requestLayout();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recycler, menu);


        // The search view's text changes drive onQueryTextChange, which filters the list as the
        // user types.
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up button closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }


    //############################LOAD UPTOLOADER MEDIA########################################
    public void loadMedia() {
        // Cleared in place, so the same list object is refilled and then handed to a new adapter.
        jData.clear();
        loadFiles(jData, mRecyclerView);
    }

    void loadFiles(ArrayList<recylerview_map_adapter> jData, RecyclerView mRecyclerView) {
        recylerview_map_adapter ja;
        // listFiles gives null when the path is missing or not a readable folder; then jData stays
        // empty and no new adapter is set.
        File file[] = new File(mBaseFolderPath()).listFiles();
        if (file != null) {
            for (File f : file) {
                // Subfolders are skipped, not searched; only files that allinone classes as video,
                // audio, image or PDF are kept.
                if (!f.isDirectory() && (allinone.isVideo(f.getAbsolutePath()) || allinone.isAudio(f.getAbsolutePath()) || allinone.isImage(f.getAbsolutePath()) || allinone.isPDF(f.getAbsolutePath()))) {
                    ja = new recylerview_map_adapter(f.getAbsolutePath(), f.getName(), f.lastModified());
                    jData.add(ja);

                }
            }



            // Newest files first
            Collections.sort(jData, new Comparator<recylerview_map_adapter>() {
                @Override
                public int compare(recylerview_map_adapter m1, recylerview_map_adapter m2) {
                    // Arguments are compared in reverse for newest first: files modified at 2000
                    // and 1000 give a positive result for (1000, 2000), so 2000 comes first.
                    return m2.getLastModifed().compareTo(m1.getLastModifed());
                }
            });


            // A new adapter is built on each load rather than reusing the old one.
            RecyclerView.Adapter mAdapter = new recylerview_adapter(recyclerview.this, jData);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Same condition as the Appodeal branch in onCreate, so only that setup is resumed;
            // any failure is just printed.
            if (!MInfor.SHOW_ADS && (!MInfor.SHOW_STARTAPP_ADS && MInfor.SHOW_APPODEAL_ADS)) {
                Appodeal.onResume(this, Appodeal.BANNER_VIEW);
            }
        } catch (Exception xo) {
            xo.printStackTrace();
        }

    }

    @Override
    public void renameFromDialog() {
        loadMedia();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The target folder comes from the picker's result extra; the list is reloaded, then the
        // gallery drops the old path and adds the new one.
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {
            //The file you want to move, create a new file object
            if (!filepath.isEmpty() && data != null) {
                File src = new File(filepath);
                File destination = new File(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                try {
                    allinone.moveFile(src, destination, true);
                    loadMedia();
                    Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();

                    //remove file from galary
                    allinone.removeFromGallery(src, this);
                    //saving the file to gallary
                    allinone.addTogallery(destination, this);

                } catch (IOException e) {
                    // A move that throws IOException leaves the list as it was and only shows this
                    // message.
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }

            } else {
                // Reached when filepath is empty or the picker returned no data.
                Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_DIRECTORY) {
            // A cancelled pick returns no data, leaving the saved folder and the list unchanged.
            if (data != null) {
                SharedPreferences sharedpref = recyclerview.this.getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpref.edit();
                // Saved under pref_dir so the next mBaseFolderPath call takes the stored-folder
                // branch.
                editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                editor.apply();
                dir.setText(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                loadMedia();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view; filtering already happens on
        // each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Case-insensitive substring match on titles: "Cat" matches "my_cat.mp4". jData itself is
        // never changed here.
        ArrayList<recylerview_map_adapter> newfilter = new ArrayList<>();
        for (int i = 0; i < jData.size(); i++) {
            if (jData.get(i).getTitle().toLowerCase().contains(newText.toLowerCase())) {
                newfilter.add(jData.get(i));
            }
        }

        RecyclerView.Adapter mAdapter = new recylerview_adapter(this, newfilter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Returning false leaves the search view's default handling of the change in place.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE:
                // Only the first result is checked, since each request asks for one permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After 500 ms the activity restarts with its own intent, so onCreate runs
                    // again with the permission now granted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            finish();
                            startActivity(getIntent());
                        }
                    }, 500);
                } else {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Denial handling is left to Permission, after the same 500 ms delay.
                            mPermission.notgrantedPermission(recyclerview.this);
                        }
                    }, 500);
                }

                break;
        }
    }

    void dirPicker() {
        Intent pre = new Intent(recyclerview.this, directoryPicker.class);
        // An empty name is passed for the picker's new-directory option.
        pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
        pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        // REQUEST_DIRECTORY goes both into the extras and as the request code that
        // onActivityResult matches.
        pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
        startActivityForResult(pre, REQUEST_DIRECTORY);
    }


    /**
     * Instance field, so it is set before any picker can be started from this activity.
     */
    final int REQUEST_DIRECTORY = 8729;

    /**
     * Returns the saved folder, or on first use the default one under external storage, which is
     * then saved too.
     */
    String mBaseFolderPath() {
        final String path;

        //--------------------------------------------------
        if (!(sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT"))) {
            path = sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            //If  folder is delete-------------

            if (!new File(path).exists()) {
                // mkdir creates one level only, so a deleted folder whose parent is also gone
                // stays missing and listFiles later returns null.
                new File(path).mkdir();

            }
        } else {//no saved folder yet, use the default one-----
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            //If  folder is delete-------------

            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            // Storing the default makes later calls take the first branch and keep the same path.
            editor.putString(getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }

        return path;
    }
}
