/*
 * Activity that takes a post link from a text field, the clipboard or a shared intent extra,
 * downloads that page on an AsyncTask and pulls media URLs and a caption out of the HTML with
 * regular expressions. Every entry path shows the progress dialog and calls asynReadyToRun, which
 * clears old results, checks the link and starts fetchPage. onPostExecute fills the lists, then
 * calls showResult at once or, if the activity is stopped, sets the resultPending flag so
 * that onResume calls it later. showResult filters the lists, dismisses the progress dialog
 * and hands the results to newDownloadDialog.
 */
package com.rallerel.uptoloader;

import Utils.allinone;
import Utils.webtools;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.utils.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class instaapi extends AppCompatActivity {
    EditText textField;
    TextView example;
    ProgressDialog prgDialog;
    /**
     * html holds the last downloaded page and desc the caption taken from it; url is overwritten
     * by asynReadyToRun before every fetch, so whatever a caller assigns is replaced.
     */
    String html = "", desc = "", url = "";
    View paste;
    View btnshow;
    /**
     * True between this screen's onStart and onStop; onPostExecute reads it to decide whether the
     * result dialog can be shown now.
     */
    boolean active = false;
    /**
     * Set when a fetch finishes while the activity is stopped, and cleared by onResume when it
     * shows the delayed result.
     */
    boolean resultPending = false;

    /**
     * Filled by onPostExecute, then replaced by filtered copies in showResult and passed to
     * the dialog under the keys "videolist", "imagelist" and "m3u8list".
     */
    ArrayList<String> videolist = new ArrayList<String>();
    ArrayList<String> imagelist = new ArrayList<String>();
    ArrayList<String> m3u8list = new ArrayList<String>();
    /**
     * One timestamp serves both buttons, so a tap on either one blocks the other for 2000 ms.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_instaapi));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }

        SplashActivity.showImediateAds(instaapi.this);
        example = (TextView) findViewById(R.id.example);
        // From API 24 the two-argument fromHtml with legacy mode is used; older releases only
        // offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>" + "Example:" + "</font></b> " + "https://www.instagram.com/p/" + "XXXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>" + "Example:" + "</font></b> " + "https://www.instagram.com/p/" + "XXXXXXXX"));
        }

        textField = (EditText) findViewById(R.id.webobo);
        paste = findViewById(R.id.btndl);
        btnshow = findViewById(R.id.btnshow);
        prgDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a fetch runs; it closes only through
        // asynReadyToRun on a bad link or through showResult.
        prgDialog.setCancelable(false);


        // Runs on the keyboard action key; empty text is ignored, and returning false leaves the
        // default editor action handling in place.
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!v.getText().toString().isEmpty()) {
                    // asynReadyToRun reads the text field again, so this builderURL result is not
                    // what gets fetched; only the raw field content is.
                    url = webtools.builderURL(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    asynReadyToRun();
                }
                return false;
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: with a tap accepted at 10.0 s, a tap at 11.5 s is dropped (1500 <
                // 2000) and one at 12.1 s goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The normalised clipboard text is written into the field because asynReadyToRun
                // takes its link from the field, not from url.
                textField.setText(webtools.builderURL(allinone.pasteText(instaapi.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                url = webtools.builderURL(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });

        // Handles a link shared from another app when the activity is first created.
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(webtools.builderURL(this.getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            // The extra is removed after use because onResume, which follows onCreate, checks the
            // same extra; if it stayed, the same link would be fetched twice.
            this.getIntent().removeExtra("sharedurl");
        }

        // Exactly one banner branch runs: Appodeal only when both other flags are off; otherwise
        // AdMob takes precedence over StartApp.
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
                    // Forces a new layout pass so the container picks up the banner's size once an
                    // ad arrives.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.instagram_menu, menu);
        return true;
    }

    /**
     * Home hides the soft keyboard of the focused view, if any, and then finishes; R.id.go starts
     * the app with the given package name through allinone.runApp.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                this.finish();
                break;
            case R.id.go:
                allinone.runApp("com.instagram.android", getApplicationContext());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Resets the previous results and desc, hides the keyboard, then takes the link from the text
     * field and starts fetchPage, or reports a bad link.
     */
    void asynReadyToRun() {
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        url = textField.getText().toString();
        // The pattern matches an http or https URL running up to the first whitespace, double
        // quote or single quote; when allinone.getRegexBack finds nothing, the progress dialog is
        // closed and a toast is shown instead of a fetch.
        if (allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            url = allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            // Arguments map to data[0], data[1] and data[2] in doInBackground: the URL, a GET
            // request and an empty body.
            new fetchPage().execute(url, "get", "");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * Repeats the shared-link handling of onCreate for intents seen on resume; the extra is
     * removed afterwards so each link is fetched once.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(webtools.builderURL(this.getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
                this.getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // onStart sets active before onResume runs, so this mainly tests resultPending and shows a
        // result that arrived while the activity was stopped.
        if (active && resultPending) {
            resultPending = false;
            showResult();
        }
        try {
            // The Appodeal banner is resumed only under the same flag combination that set it up
            // in onCreate.
            if (!MInfor.SHOW_ADS && !MInfor.SHOW_STARTAPP_ADS && MInfor.SHOW_APPODEAL_ADS) {
                Appodeal.onResume(this, Appodeal.BANNER_VIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * newDownloadDialog asks for the storage permission through this activity, so the answer is
     * handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Downloads a page off the main thread and, back on the main thread, parses it into the
     * activity's fields and starts the result dialog.
     */
    private class fetchPage extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            html = output;
            // Each pattern captures the content attribute of an og:video or og:image meta tag, or
            // an http(s) link to an .m3u8 playlist; the caption pattern reads a JSON "caption"
            // string up to its first double quote, so a caption holding an escaped quote is cut there.
            videolist = allinone.getRegexBackArray(html, "property=\"og:video\" content=\"([^\"]+)\"");
            imagelist = allinone.getRegexBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            m3u8list = allinone.getRegexBackArray(html, "(https?://[^\"'\\s<>]+\\.m3u8(?:\\?[^\"'\\s<>]*)?)");
            desc = allinone.getRegexBack(html, "\"caption\": \"([^\"]+)\"");
            // While the activity is started the dialog is shown now; otherwise only resultPending is
            // set and onResume finishes the job.
            if (active) {
                instaapi.this.showResult();
            } else {
                resultPending = true;
            }
        }

        /**
         * data[0] is the URL, data[1] the method name in any case, data[2] the POST body; returns
         * the response text, or an empty string on failure.
         */
        @Override
        protected String doInBackground(String... data) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder response = new StringBuilder("");
            try {
                URL obj = new URL(data[0]);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod(data[1].toUpperCase());
                conn.setReadTimeout(5500);
                conn.setConnectTimeout(5500);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                boolean redirect = false;
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // getResponseCode sends the request; a 301, 302 or 303 answer makes this method
                // open the Location URL itself.
                int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirect = true;
                    }
                }
                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = conn.getHeaderField("Location");
                    // Only this one hop is followed here, with the same 5500 ms read and connect
                    // timeouts as the first connection.
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setRequestMethod(data[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // POST writes data[2] before reading and joins response lines with no separator;
                // the GET branch keeps a newline after each line.
                if (data[1].toLowerCase().equals("post")) {
                    try {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(data[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }

                        in.close();
                    } catch (Exception ex) {
                        // A failed read returns an empty string, so onPostExecute finds no matches
                        // and showResult shows the no-result toast.
                        return "";
                    } finally {
                        conn.disconnect();
                    }
                } else {
                    try {
                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line).append("\n");
                        }
                        reader.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        conn.disconnect();
                    }
                }
            } catch (IOException e) {
                // An IOException while connecting leaves response empty, so the same empty string
                // is returned.
                e.printStackTrace();
            }
            return response.toString();
        }
    }


    /**
     * Turns the raw lists into the dialog's arguments, or shows a toast when nothing usable was
     * found; must run on the main thread since it touches views and fragments.
     */
    void showResult() {
        // removeAll with a list of null and "" removes every occurrence of either value, not just
        // the first one.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        ArrayList<String> vimage = new ArrayList<String>();
        if (imagelist.size() > 0) {
            for (int v = 0; v < imagelist.size(); v++) {
                if (imagelist.get(v).toLowerCase().startsWith("http")) {
                    vimage.add(allinone.xmlCharacterConverter(imagelist.get(v)));
                }
            }
        }
        imagelist = vimage;
        ArrayList<String> ivideo = new ArrayList<String>();
        for (int v = 0; v < videolist.size(); v++) {
            if (videolist.get(v).toLowerCase().startsWith("http")) {
                ivideo.add(videolist.get(v));
            }
        }
        videolist = ivideo;

        ArrayList<String> im3u8 = new ArrayList<String>();
        for (int v = 0; v < m3u8list.size(); v++) {
            if (m3u8list.get(v).toLowerCase().startsWith("http")) {
                im3u8.add(m3u8list.get(v));
            }
        }
        m3u8list = im3u8;

        // The progress dialog is closed before either outcome, so it never stays over the result
        // dialog or the toast.
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            newDownloadDialog info = new newDownloadDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("imagelist", imagelist);
            args.putStringArrayList("videolist", videolist);
            args.putStringArrayList("m3u8list", m3u8list);
            // The caption is cut to 200 characters: a 350-character caption is passed as its first
            // 200.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            args.putString("desc", desc);
            info.setArguments(args);
            // If show throws, an empty transaction is committed with state loss and show is tried
            // once more; a second failure ends in a toast.
            try {
                info.show(fm, "fragment_info");
            } catch (Exception ex) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    info.show(fm, "fragment_info");
                } catch (Exception retryEx) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

}
