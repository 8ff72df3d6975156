/*
 * Application subclass that keeps a static instance, the default SharedPreferences with one shared
 * editor, and an AdMob interstitial that is built and loaded in onCreate. showAds counts its calls
 * in the "adcount" preference and passes every fifth call to showInterstitial, which picks an ad
 * network from the MInfor flags. An AdMob interstitial is shown once, so closing one or finding it
 * unloaded calls goToNextLevel, which builds and loads a fresh one.
 */
package com.rallerel.uptoloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class App extends Application {
    private static App mInstance;
    private static SharedPreferences preferences ;
    private static SharedPreferences.Editor  editor;
    InterstitialAd mInterstitialAd;
    public static int count = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    static{
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    public InterstitialAd newInterstitialAd(){
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(MInfor.ADMOB_INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                goToNextLevel();
            }
        });
        return interstitialAd;
    }

    public void showInterstitial(Context context) {
        // Show the ad if it's ready. Otherwise reload the ad.
       if (MInfor.SHOW_ADS){
           if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
               mInterstitialAd.show();
           } else {
               goToNextLevel();
           }
       }else if(MInfor.SHOW_STARTAPP_ADS){
           StartAppAd.showAd(this);

       }else if(MInfor.SHOW_APPODEAL_ADS) {
           // count is static and rises on every Appodeal call, so ad type 128 is tried only on
           // calls 10, 20, 30 and so on; on other calls, ad type 3 is shown if it is loaded.
           count++;
           if(Appodeal.isLoaded(128)&& count%10 == 0){
               Appodeal.show((Activity) context, 128);
           }else if(Appodeal.isLoaded(128)&& count%10 == 0){
               Appodeal.show((Activity) context, 128);
           }else if(Appodeal.isLoaded(3)){
               Appodeal.show((Activity) context, 3);
           }
       }
    }
    public void loadInterstitial() {
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void showAds(Context context) {
        // adcount defaults to 1 and is incremented after the check, so successive calls read 1, 2,
        // 3, 4, 5: the fifth call shows an ad, then the tenth.
        if (preferences.getInt("adcount", 1) % 5 == 0) {
            showInterstitial(context);
        }
        editor.putInt("adcount", preferences.getInt("adcount", 1) + 1);
        editor.apply();
    }

    public boolean showCount(){
        // Shares the adcount counter with showAds and showincrement, so it is true when the
        // counter holds 3, 6, 9 and so on.
        return preferences.getInt("adcount", 1) % 3 == 0;
    }
    public void showincrement() {
        editor.putInt("adcount", preferences.getInt("adcount", 1) + 1);
        editor.apply();
    }
    public void goToNextLevel() {
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
    }


    public static App getInstance() {
        // Falls back to new App() only when onCreate has not recorded an instance.
        if(mInstance == null){
            mInstance = new App();
        }
        return mInstance;
    }
}
