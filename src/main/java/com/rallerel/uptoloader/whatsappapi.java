/*
 * Lists the files in WhatsApp's status folder on external storage, newest first, and shows one
 * banner ad picked by the MInfor flags. onCreate sets up the action bar and the RecyclerView.
 * onResume hands loadMedia to a new Permission object as the callback for the storage permission,
 * at launch and each time the screen comes back. loadMedia lists the
 * .Statuses folder, sorts the File array by last-modified time and passes it to whatsappAdapter.
 * When the permission dialog returns, a grant restarts the activity after half a second and a
 * refusal goes to Permission.notgrantedPermission.
 */
package com.rallerel.uptoloader;

import Utils.Permission;
import Utils.allinone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class whatsappapi extends AppCompatActivity {

    /**
     * Each loadMedia call rewrites the path, folder, URI and listing fields.
     */
    String whatsappStatus;
    File whatsappStatusFile;
    Uri whatsappStatusUri;
    File[] whatsappStatusFiles;

    Permission mPermission;
    /**
     * The same code is given to Permission and matched in onRequestPermissionsResult, so the two
     * must stay equal.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsappapi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//kích hoạt nút back
            //cập nhật title của menu
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_whatsappapi));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.whatsapp)));
        }
        SplashActivity.showImediateAds(this);
        //recycleview
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Lets the RecyclerView skip measuring itself again when the adapter's items change, since
        // the list fills the layout's space.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //show ads
        if (!MInfor.SHOW_ADS && !MInfor.SHOW_STARTAPP_ADS && MInfor.SHOW_APPODEAL_ADS) {
            Appodeal.initialize(this, MInfor.APPODEAL_ID, 135);
            Appodeal.setLogLevel(com.appodeal.ads.utils.Log.LogLevel.debug);
            // Appodeal runs in testing mode with debug logging, and its banner goes into the
            // appodealBannerView from the layout.
            Appodeal.setTesting(true);

            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.setBannerCallbacks(new BannerCallbacks() {
                @Override
                public void onBannerLoaded(int height, boolean isPrecache) {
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
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(MInfor.ADMOB_BANNER_ID);
            mAdView.setVisibility(View.VISIBLE);

            // The request is built with MInfor.TEST_DEVICE registered as a test device, and the
            // AdView is added to banner_layout only after loading starts.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(MInfor.TEST_DEVICE).build();
            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
            bannerLayout.addView(mAdView);
        } else if (MInfor.SHOW_STARTAPP_ADS) {
            final LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
            Banner startAppBanner = new Banner(this);
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    // Lays the container out again once the banner arrives, so the wrap_content
                    // layout grows to the banner's real size.
                    bannerLayout.requestLayout();
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                }

                @Override
                public void onClick(View view) {
                }
            });
            LinearLayout.LayoutParams bannerParameters =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bannerLayout.addView(startAppBanner, bannerParameters);
            bannerLayout.requestLayout();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //menu
        getMenuInflater().inflate(R.menu.whatsapp_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.go:
                // Opens the WhatsApp app through allinone.runApp using its package name.
                allinone.runApp("com.whatsapp", getApplicationContext());
                break;
            case android.R.id.home:
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                this.finish();
                break;
            default:
                // Items not handled here go to the superclass; the handled ones fall through to
                // return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    void loadMedia(){
        // The folder is built from the external storage root each time, so it follows the storage
        // path current at the call.
        whatsappStatus = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        whatsappStatusFile = new File(whatsappStatus);
        whatsappStatusUri = Uri.fromFile(whatsappStatusFile);
        String state = Environment.getExternalStorageState();
        // The folder is read only when storage is mounted and the path is a directory; listFiles
        // can still return null, and that case leaves the list unset.
        if (Environment.MEDIA_MOUNTED.equals(state)){
            if (whatsappStatusFile.isDirectory()) {
                whatsappStatusFiles = whatsappStatusFile.listFiles();
            }
        }
        // Sorting and display happen only when a listing exists, with the mounted and directory
        // checks made again on the current state.
        if (whatsappStatusFiles != null) {
            if (Environment.MEDIA_MOUNTED.equals(state)){
                if (whatsappStatusFile.isDirectory()) {
                    // newest first
                    Arrays.sort(whatsappStatusFiles, new Comparator<File>(){
                        public int compare(File o1, File o2) {
                            // Compares explicitly instead of subtracting, because the difference
                            // of two long times cast to int could overflow and flip the sign.
                            // Example: o1 at 2000 and o2 at 1000 gives -1, so the newer o1 sorts
                            // first.
                            if(o1.lastModified() > (o2.lastModified())){
                                return -1;
                            } else if(o1.lastModified() < (o2.lastModified())){
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // An existing but empty folder gives a zero-length array, and only a toast is
                    // shown; the adapter is left as it was.
                    if (whatsappStatusFiles.length <= 0) {
                        Toast.makeText(whatsappapi.this,"No items to display", Toast.LENGTH_LONG).show();
                    } else {
                        // The adapter gets the sorted array itself, so its order is newest first.
                        RecyclerView.Adapter mAdapter = new whatsappAdapter(whatsappapi.this,whatsappStatusFiles);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    @Override
    protected void onResume() {

        super.onResume();
        // The Android lifecycle runs onResume straight after onCreate, so this one check also
        // serves the launch. loadMedia is passed as the callback rather than called directly, so
        // the folder is only read through the Permission object that holds the storage permission.
        final Runnable func = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };

        // call a check permission
        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.check(this);

        //resume ads
        try {
            // Uses the same flag test as onCreate, so Appodeal is resumed only when it was the
            // network that was set up.
            if (!MInfor.SHOW_ADS && !MInfor.SHOW_STARTAPP_ADS && MInfor.SHOW_APPODEAL_ADS) {
                Appodeal.onResume(this, Appodeal.BANNER_VIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // user ok permission: restart the activity

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                // Finishing and starting the same intent again makes onCreate run
                                // with the permission now granted; the 500 ms delay lets the
                                // permission dialog close first.
                                public void run() {
                                    whatsappapi.this.finish();
                                    startActivity(whatsappapi.this.getIntent());
                                }
                            },
                            500);

                } else {
                    // user not ok permission
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // A refused or cancelled request, whose result arrays are
                                    // empty, ends here after the same 500 ms delay, and Permission
                                    // decides what to show.
                                    mPermission.notgrantedPermission(whatsappapi.this);
                                }
                            },
                            500);
                }
                break;
            default:
                break;
        }
    }


}
