/*
 * Activity that lists the download queue in a RecyclerView through queueAdapter, which is given
 * a copy of MainActivity.downloadid, and adds one banner ad chosen by the MInfor flags. onCreate builds the
 * list and the banner; onResume only resumes the Appodeal banner when that library was chosen, and
 * the home button finishes the screen.
 */
package com.rallerel.uptoloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.utils.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.util.ArrayList;

public class queue extends AppCompatActivity {
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Hides the status bar; a failure here is caught so the screen still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        setContentView(R.layout.recycler_queue);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        SplashActivity.showImediateAds(queue.this);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_queue);
        // Tells the RecyclerView that changes to the adapter's items never change its own size, so
        // it can skip relayout for them.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // queueAdapter gets a copy of MainActivity.downloadid, in the same order, and removes an
        // ended or removed id from both; setAdapter runs after the layout manager is set.
        mAdapter = new queueAdapter(this, new ArrayList<Long>(MainActivity.downloadid));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Exactly one banner branch runs: Appodeal only when the AdMob and StartApp flags are both
        // off; otherwise AdMob takes precedence over StartApp.
        if (!MInfor.SHOW_ADS && !MInfor.SHOW_STARTAPP_ADS && MInfor.SHOW_APPODEAL_ADS) {
            Appodeal.initialize(this, MInfor.APPODEAL_ID, 135);
            Appodeal.setLogLevel(Log.LogLevel.debug);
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
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(MInfor.TEST_DEVICE).build();
            mAdView.loadAd(adRequest);
            bannerLayout.addView(mAdView);

        } else if (MInfor.SHOW_STARTAPP_ADS) {
            final LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
            Banner startAppBanner = new Banner(this);
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    // Forces a new layout pass so the container takes the banner's size once an ad
                    // arrives.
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

    /**
     * Home closes the screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!MInfor.SHOW_ADS && !MInfor.SHOW_STARTAPP_ADS && MInfor.SHOW_APPODEAL_ADS) {
                Appodeal.onResume(this, Appodeal.BANNER_VIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
