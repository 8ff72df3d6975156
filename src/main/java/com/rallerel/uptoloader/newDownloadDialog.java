/*
 * Lets the user save media URLs that arrive in the fragment arguments: image, video and m3u8
 * playlist lists plus a text, each list de-duplicated and shown as up to four image rows, three
 * video rows and three playlist rows. Each download, view or watch tap wraps its work in a
 * Runnable and passes it to Permission for write-storage access; onRequestPermissionsResult
 * reaches it again through the shared mPermission field. Image and video rows go to
 * downloaderFile.notificationDownloader, and the returned id is added to MainActivity.downloadid.
 * Playlist rows start the inner async task, which appends every listed segment to one .mp4 file
 * under the folder from mBaseFolderPath.
 */
package com.rallerel.uptoloader;

import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * onCreateDialog removes the title bar, onCreateView inflates and wires the content, and onStart
 * widens the window. Rows are bound by position, so row N of each kind reads list index N-1.
 */
public class newDownloadDialog extends DialogFragment {
    /**
     * Image rows 1 to 4: the EditText holds the file name, the ImageButton starts the download,
     * the ImageView switches to a GIF icon for .gif URLs, and the Button opens a preview.
     */
    private EditText editimage1,editimage2,editimage3,editimage4;
    ImageButton image1,image2,image3,image4;
    ImageView vimage1,vimage2,vimage3,vimage4;
    Button view1,view2,view3,view4;
    private LinearLayout linearimage1,linearimage2,linearimage3,linearimage4;
    /**
     * Video rows 1 to 3: file name field, download button and watch button, indexed the same way
     * as the image rows.
     */
    private EditText editvideo1,editvideo2,editvideo3;
    ImageButton video1,video2,video3;
    Button watch1,watch2,watch3;
    private LinearLayout linearvideo1,linearvideo2,linearvideo3;
    /**
     * Whole playlist rows, hidden by the stop and delete buttons.
     */
    LinearLayout linearm3u81,linearm3u82,linearm3u83;
    /**
     * Start-button areas, hidden as soon as a playlist download begins.
     */
    LinearLayout btnleanerm3u81,btnleanerm3u82,btnleanerm3u83;
    /**
     * Progress areas, shown while a playlist downloads and hidden by async.onPostExecute on a
     * "done" result.
     */
    LinearLayout progressleanerm3u81,progressleanerm3u82,progressleanerm3u83;
    /**
     * Result areas that async.onPostExecute makes visible after a "done" result.
     */
    LinearLayout finalleanerm3u81,finalleanerm3u82,finalleanerm3u83;
    Button m3u81,m3u82,m3u83;
    Button openm3u81,openm3u82,openm3u83;
    Button sharem3u81,sharem3u82,sharem3u83;
    Button deletem3u81,deletem3u82,deletem3u83;
    ProgressBar progressbar1,progressbar2,progressbar3;
    TextView txtprogress1,txtprogress2,txtprogress3;
    Button m3u8stop1,m3u8stop2,m3u8stop3;
    Button cancel;
    /**
     * Output file of each playlist download. It gets a new random .mp4 name on every start tap and
     * is reused by that row's stop, open, share and delete buttons.
     */
    String pathm3u81,pathm3u82,pathm3u83;
    /**
     * Running playlist tasks. A stop button cancels its task and sets the field back to null, and
     * cancel checks each field before cancelling it.
     */
    AsyncTask asyncm3u81=null,asyncm3u82=null,asyncm3u83=null;

    /**
     * These start empty and are replaced by the lists from the fragment arguments in onCreateView.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> videos = new ArrayList<>();
    private ArrayList<String> m3u8=new ArrayList<>();


    /**
     * Most recently created Permission. Each guarded tap overwrites it, so
     * onRequestPermissionsResult acts on the action tapped last.
     */
    Permission mPermission;
    /**
     * Request code that Permission is built with and onRequestPermissionsResult matches.
     */
    final int REQUEST_WRITE_STORAGE=123;

    /**
     * Countdown of image and video rows still waiting for a download. It is set in onCreateView
     * and decremented in downloader.
     */
    int item;
    Button copytext;
    private TextView textview;
    String texttocopy;

    /**
     * True when the playlist argument list is non-empty. While it is set, downloader never
     * decrements item, so the dialog stays open for the playlist rows.
     */
    boolean isM3u8There=false;
    /**
     * Assigned near the end of onCreateView. That still precedes every click, so downloader and
     * mBaseFolderPath, which both read it, see it set.
     */
    SharedPreferences pref;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because DialogFragment places the returned view in its
        // dialog itself.
        View mView = inflater.inflate(R.layout.newdownloaddialog, container, false);


        //detected each image views
        editimage1 = (EditText) mView.findViewById(R.id.editimage1);
        editimage2 = (EditText) mView.findViewById(R.id.editimage2);
        editimage3 = (EditText) mView.findViewById(R.id.editimage3);
        editimage4 = (EditText) mView.findViewById(R.id.editimage4);
        image1 = (ImageButton) mView.findViewById(R.id.image1);
        image2 = (ImageButton) mView.findViewById(R.id.image2);
        image3 = (ImageButton) mView.findViewById(R.id.image3);
        image4 = (ImageButton) mView.findViewById(R.id.image4);
        vimage1 = (ImageView) mView.findViewById(R.id.vimage1);
        vimage2 = (ImageView) mView.findViewById(R.id.vimage2);
        vimage3 = (ImageView) mView.findViewById(R.id.vimage3);
        vimage4 = (ImageView) mView.findViewById(R.id.vimage4);
        view1=(Button)mView.findViewById(R.id.view1);
        view2=(Button)mView.findViewById(R.id.view2);
        view3=(Button)mView.findViewById(R.id.view3);
        view4=(Button)mView.findViewById(R.id.view4);

        linearimage1 = (LinearLayout) mView.findViewById(R.id.linearimage1);
        linearimage2 = (LinearLayout) mView.findViewById(R.id.linearimage2);
        linearimage3 = (LinearLayout) mView.findViewById(R.id.linearimage3);
        linearimage4 = (LinearLayout) mView.findViewById(R.id.linearimage4);


        //detected each video views
        editvideo1 = (EditText) mView.findViewById(R.id.editvideo1);
        editvideo2 = (EditText) mView.findViewById(R.id.editvideo2);
        editvideo3 = (EditText) mView.findViewById(R.id.editvideo3);
        video1 = (ImageButton) mView.findViewById(R.id.video1);
        video2 = (ImageButton) mView.findViewById(R.id.video2);
        video3 = (ImageButton) mView.findViewById(R.id.video3);
        watch1=(Button)mView.findViewById(R.id.watch1);
        watch2=(Button)mView.findViewById(R.id.watch2);
        watch3=(Button)mView.findViewById(R.id.watch3);
        linearvideo1 = (LinearLayout) mView.findViewById(R.id.linearvideo1);
        linearvideo2 = (LinearLayout) mView.findViewById(R.id.linearvideo2);
        linearvideo3 = (LinearLayout) mView.findViewById(R.id.linearvideo3);

        //detected all m3u8 views
        m3u81=(Button)mView.findViewById(R.id.m3u81);
        m3u82=(Button)mView.findViewById(R.id.m3u82);
        m3u83=(Button)mView.findViewById(R.id.m3u83);
        linearm3u81=(LinearLayout)mView.findViewById(R.id.linearm3u81);
        linearm3u82=(LinearLayout)mView.findViewById(R.id.linearm3u82);
        linearm3u83=(LinearLayout)mView.findViewById(R.id.linearm3u83);
        btnleanerm3u81=(LinearLayout)mView.findViewById(R.id.btnleanerm3u81);
        btnleanerm3u82=(LinearLayout)mView.findViewById(R.id.btnleanerm3u82);
        btnleanerm3u83=(LinearLayout)mView.findViewById(R.id.btnleanerm3u83);
        progressleanerm3u81=(LinearLayout)mView.findViewById(R.id.progressleanerm3u81);
        progressleanerm3u82=(LinearLayout)mView.findViewById(R.id.progressleanerm3u82);
        progressleanerm3u83=(LinearLayout)mView.findViewById(R.id.progressleanerm3u83);
        finalleanerm3u81=(LinearLayout)mView.findViewById(R.id.finalleanerm3u81);
        finalleanerm3u82=(LinearLayout)mView.findViewById(R.id.finalleanerm3u82);
        finalleanerm3u83=(LinearLayout)mView.findViewById(R.id.finalleanerm3u83);
        openm3u81=(Button)mView.findViewById(R.id.openm3u81);
        openm3u82=(Button)mView.findViewById(R.id.openm3u82);
        openm3u83=(Button)mView.findViewById(R.id.openm3u83);
        sharem3u81=(Button)mView.findViewById(R.id.sharem3u81);
        sharem3u82=(Button)mView.findViewById(R.id.sharem3u82);
        sharem3u83=(Button)mView.findViewById(R.id.sharem3u83);
        deletem3u81=(Button)mView.findViewById(R.id.deletem3u81);
        deletem3u82=(Button)mView.findViewById(R.id.deletem3u82);
        deletem3u83=(Button)mView.findViewById(R.id.deletem3u83);
        progressbar1=(ProgressBar)mView.findViewById(R.id.progressbar1);
        progressbar2=(ProgressBar)mView.findViewById(R.id.progressbar2);
        progressbar3=(ProgressBar)mView.findViewById(R.id.progressbar3);
        txtprogress1=(TextView)mView.findViewById(R.id.txtprogress1);
        txtprogress2=(TextView)mView.findViewById(R.id.txtprogress2);
        txtprogress3=(TextView)mView.findViewById(R.id.txtprogress3);
        m3u8stop1=(Button)mView.findViewById(R.id.m3u8stop1);
        m3u8stop2=(Button)mView.findViewById(R.id.m3u8stop2);
        m3u8stop3=(Button)mView.findViewById(R.id.m3u8stop3);

        textview=(TextView)mView.findViewById(R.id.copytext);
        copytext=(Button)mView.findViewById(R.id.btncopytext);
        cancel=(Button)mView.findViewById(R.id.cancel);

        //get bundle data
        images = getArguments().getStringArrayList("imagelist");
        videos = getArguments().getStringArrayList("videolist");
        m3u8 = getArguments().getStringArrayList("m3u8list");
        texttocopy = getArguments().getString("desc");

        // Checked before de-duplication, which gives the same result because a non-empty list
        // stays non-empty.
        if(m3u8.size()>0){
            isM3u8There=true;
        }


        // The HashSet round trip drops duplicates but not in a stable order. For example, [a, b,
        // a] becomes two entries in hash order, so row 1 may show b.
        Set<String> hsimages = new HashSet<>();
        hsimages.addAll(images);
        images.clear();
        images.addAll(hsimages);


        Set<String> hsvideo = new HashSet<>();
        hsvideo.addAll(videos);
        videos.clear();
        videos.addAll(hsvideo);

        Set<String> hsm3u8 = new HashSet<>();
        hsm3u8.addAll(m3u8);
        m3u8.clear();
        m3u8.addAll(hsm3u8);


        // Counts the image and video entries left after de-duplication that get a row: at most
        // four images and three videos. downloader decrements it once per started download and
        // dismisses at zero.
        item=Math.min(images.size(), 4)+Math.min(videos.size(), 3);

        // Only indexes 0 to 3 get a row; further images are not shown. The GIF check is a
        // case-insensitive substring match anywhere in the URL.
        for(int i=0;i<images.size();i++){

            if(i==0){
                linearimage1.setVisibility(View.VISIBLE);
                try {
                    // If picking the icon throws, the exception is swallowed and the layout's own
                    // icon stays.
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        vimage1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e) {
                    e.getStackTrace();
                }
                // Default name is a random name plus the row index. downloader adds the extension
                // later, so the field holds a bare name.
                editimage1.setText(allinone.getRandomName() + String.valueOf(i));

            }else if(i==1){
                linearimage2.setVisibility(View.VISIBLE);
                try {
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        vimage2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e) {
                    e.getStackTrace();
                }
                editimage2.setText(allinone.getRandomName() + String.valueOf(i));

            }else if(i==2){
                linearimage3.setVisibility(View.VISIBLE);
                try {
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        vimage3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e) {
                    e.getStackTrace();
                }
                editimage3.setText(allinone.getRandomName() + String.valueOf(i));

            }else if(i==3){
                linearimage4.setVisibility(View.VISIBLE);
                try {
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        vimage4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                    }
                }catch (Exception e) {
                    e.getStackTrace();
                }
                editimage4.setText(allinone.getRandomName() + String.valueOf(i));

            }

        }


       // Same row filling for videos, three rows, with no GIF check.
       for(int e=0;e<videos.size();e++){
           if(e==0){
               linearvideo1.setVisibility(View.VISIBLE);
               editvideo1.setText(allinone.getRandomName() + String.valueOf(e));

           }else if(e==1){
               linearvideo2.setVisibility(View.VISIBLE);
               editvideo2.setText(allinone.getRandomName() + String.valueOf(e));

           }else if(e==2){
               linearvideo3.setVisibility(View.VISIBLE);
               editvideo3.setText(allinone.getRandomName() + String.valueOf(e));

           }
       }


        // Playlist rows only become visible here. Their file name is chosen when the start button
        // is tapped, not now.
        for(int j=0;j<m3u8.size();j++){
            if(j==0){
                linearm3u81.setVisibility(View.VISIBLE);//for m3u8 1
            }else if(j==1){
                linearm3u82.setVisibility(View.VISIBLE);//for m3u8 2
            }
            else if(j==2){
                linearm3u83.setVisibility(View.VISIBLE);//for m3u8 3
            }
        }


        // The description row and its copy button appear only for a non-empty text.
        if(!texttocopy.isEmpty()){
            textview.setVisibility(View.VISIBLE);
            copytext.setVisibility(View.VISIBLE);
            textview.setText(texttocopy);

        }


        // Passes the row's name field and container so downloader can read the typed name and hide
        // the row once the download is queued.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(0),editimage1,linearimage1);
                    }
                };
                // A fresh Permission is built on every tap and stored in mPermission, so a
                // permission dialog answered later resumes this Runnable.
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(1),editimage2,linearimage2);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(2),editimage3,linearimage3);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(3),editimage4,linearimage4);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        // Opens the imageview activity with the raw URL as "src". This action is also routed
        // through the storage permission.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        try{

                            Intent vViewImage = new Intent(getActivity(), imageview.class);
                            vViewImage.putExtra("src", images.get(0));
                            getActivity().startActivity(vViewImage);
                        }catch (Exception e){
                            // Any failure to start the activity is swallowed, so the tap does
                            // nothing visible.
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        try{

                            Intent vViewImage = new Intent(getActivity(), imageview.class);
                            vViewImage.putExtra("src", images.get(1));
                            getActivity().startActivity(vViewImage);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        try{

                            Intent vViewImage = new Intent(getActivity(), imageview.class);
                            vViewImage.putExtra("src", images.get(2));
                            getActivity().startActivity(vViewImage);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        try{

                            Intent vViewImage = new Intent(getActivity(), imageview.class);
                            vViewImage.putExtra("src", images.get(3));
                            getActivity().startActivity(vViewImage);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // Video downloads follow the same path as image downloads, using the video list index and
        // video row views.
        video1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(0),editvideo1,linearvideo1);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        video2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(1),editvideo2,linearvideo2);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        video3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(2),editvideo3,linearvideo3);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        // Starts videoPlayer with the URL as "vid". Unlike the image preview, there is no
        // try/catch around this start.
        watch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        Intent vViewImage = new Intent(getActivity(), videoPlayer.class);
                        vViewImage.putExtra("vid", videos.get(0));
                        getActivity().startActivity(vViewImage);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        watch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        Intent vViewImage = new Intent(getActivity(), videoPlayer.class);
                        vViewImage.putExtra("vid", videos.get(1));
                        getActivity().startActivity(vViewImage);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        watch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        Intent vViewImage = new Intent(getActivity(), videoPlayer.class);
                        vViewImage.putExtra("vid", videos.get(2));
                        getActivity().startActivity(vViewImage);
                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},ruf,REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // The start button area is hidden first, so this playlist cannot be started twice from the
        // row while it runs.
        m3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u81.setVisibility(View.GONE);
                        progressleanerm3u81.setVisibility(View.VISIBLE);

                        // A new random .mp4 path is made on every start. async appends to it, so
                        // it needs to begin as a new, empty file.
                        pathm3u81 = mBaseFolderPath() + File.separator +
                                allinone.getRandomName() + ".mp4";

                        progressbar1.setMax(100);
                        progressbar1.setProgress(0);

                        // params are the playlist URL and the request method. doInBackground
                        // upper-cases the method to "GET".
                        asyncm3u81 = new async(progressleanerm3u81, finalleanerm3u81, pathm3u81, progressbar1, txtprogress1).execute(m3u8.get(0), "get", "");


                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ruf, REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        m3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u82.setVisibility(View.GONE);
                        progressleanerm3u82.setVisibility(View.VISIBLE);

                        pathm3u82 = mBaseFolderPath() + File.separator +
                                allinone.getRandomName() + ".mp4";

                        progressbar2.setMax(100);
                        progressbar2.setProgress(0);

                        asyncm3u82 = new async(progressleanerm3u82, finalleanerm3u82, pathm3u82, progressbar2, txtprogress2).execute(m3u8.get(1), "get", "");


                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ruf, REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        m3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Runnable ruf = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u83.setVisibility(View.GONE);
                        progressleanerm3u83.setVisibility(View.VISIBLE);

                        pathm3u83 = mBaseFolderPath() + File.separator +
                                allinone.getRandomName() + ".mp4";

                        progressbar3.setMax(100);
                        progressbar3.setProgress(0);

                        asyncm3u83 = new async(progressleanerm3u83, finalleanerm3u83, pathm3u83, progressbar3, txtprogress3).execute(m3u8.get(2), "get", "");


                    }
                };
                mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ruf, REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // Cancels with interrupt, deletes the partial .mp4 and hides the whole row. Nulling the
        // field makes a repeat tap do nothing. Nothing in this class shows the row again
        // afterwards.
        m3u8stop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(asyncm3u81!=null) {
                    asyncm3u81.cancel(true);
                    asyncm3u81=null;

                    // Cancelled AsyncTasks get onCancelled instead of onPostExecute, so no result
                    // toast follows a stop.
                    linearm3u81.setVisibility(View.GONE);

                    File file = new File(pathm3u81);

                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });


        m3u8stop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(asyncm3u82!=null) {
                    asyncm3u82.cancel(true);
                    asyncm3u82=null;

                    linearm3u82.setVisibility(View.GONE);

                    File file = new File(pathm3u82);

                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });


        m3u8stop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(asyncm3u83!=null) {
                    asyncm3u83.cancel(true);
                    asyncm3u83=null;

                    linearm3u83.setVisibility(View.GONE);

                    File file = new File(pathm3u83);

                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });

        // Plays the file at the path chosen when this row's download was started.
        openm3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mPlayer(pathm3u81,getActivity());
            }
        });


        openm3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mPlayer(pathm3u82,getActivity());
            }
        });

        openm3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mPlayer(pathm3u83,getActivity());
            }
        });

        // Shares the same file through allinone.mediaShare.
        sharem3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               allinone.mediaShare(pathm3u81,getActivity());
            }
        });


        sharem3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mediaShare(pathm3u82,getActivity());
            }
        });


        sharem3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mediaShare(pathm3u83,getActivity());
            }
        });


        // Acts only if the file exists. The row is hidden even if delete returns false, but the
        // toast needs both a successful delete and a visible fragment.
        deletem3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File vVideo = new File(pathm3u81);
                if (vVideo.exists()) {
                    boolean bool = vVideo.delete();
                    linearm3u81.setVisibility(View.GONE);
                    if (isVisible() && bool)
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                }

            }
        });


        deletem3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File vVideo = new File(pathm3u82);
                if (vVideo.exists()) {
                    boolean bool = vVideo.delete();
                    linearm3u82.setVisibility(View.GONE);
                    if (isVisible() && bool)
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                }

            }
        });


        deletem3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File vVideo = new File(pathm3u83);
                if (vVideo.exists()) {
                    boolean bool = vVideo.delete();
                    linearm3u83.setVisibility(View.GONE);
                    if (isVisible() && bool)
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                }

            }
        });



        // The preferences file name comes from a string resource. It must be the same name other
        // screens use for the download folder and notification settings.
        pref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        // Copies the text currently in the TextView, which is the description set above.
        copytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.CopyText(getActivity(),textview.getText().toString());
                if (isVisible())
                    Toast.makeText(getActivity(), "Text Copied!", Toast.LENGTH_LONG).show();
            }
        });


        // Cancels every running playlist task before dismissing. Unlike the per-row stop buttons,
        // this does not delete partly written .mp4 files.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(asyncm3u81!=null) {
                    asyncm3u81.cancel(true);
                }

                if(asyncm3u82!=null) {
                    asyncm3u82.cancel(true);
                }

                if(asyncm3u83!=null) {
                    asyncm3u83.cancel(true);
                }

                getDialog().dismiss();
            }
        });




        return mView;
    }


    /**
     * Queues one image or video download and updates the dialog. The file is saved as base folder
     * + separator + name + the extension that webtools.getExtensionFromUrl returns for the URL.
     */
    void downloader(String webAddress,EditText ed,LinearLayout linear) {

        //hide keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        try {

            try {
                String pathToSave = "";

                // The typed name is used as is; an empty field falls back to a random name.
                if(!ed.getText().toString().isEmpty()){
                    pathToSave += mBaseFolderPath() + File.separator + ed.getText().toString()+webtools.getExtensionFromUrl(webAddress);

                }else{
                    pathToSave += mBaseFolderPath() + File.separator + allinone.getRandomName()+webtools.getExtensionFromUrl(webAddress);

                }


                    //download from notification
                    boolean showNotificationDownloader = pref.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
                    // The id from notificationDownloader is kept in MainActivity's shared list,
                    // where other code can follow the download.
                    MainActivity.downloadid.add(downloaderFile.notificationDownloader(getActivity(),
                            webAddress,
                            pathToSave,
                            showNotificationDownloader));


                if (isVisible())
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();

                linear.setVisibility(View.GONE);

                // Example: two images and one video with no playlists gives item 3. The third
                // download queued brings it to 0 and dismisses the dialog.
                if(!isM3u8There){
                    item=item-1;
                    if(item==0){
                        getDialog().dismiss();
                    }
                }

            } catch (Exception e) {

                // If any step of the first attempt throws, the download is queued again under a
                // random name, ignoring the typed one.
                String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName()+webtools.getExtensionFromUrl(webAddress);

                //download from notification
                boolean showNotificationDownloader = pref.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
                MainActivity.downloadid.add(downloaderFile.notificationDownloader(getActivity(),
                        webAddress,
                        pathToSave,
                        showNotificationDownloader));


                if (isVisible())
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();

                linear.setVisibility(View.GONE);

                if(!isM3u8There){
                    item=item-1;
                    if(item==0){
                        getDialog().dismiss();
                    }
                }

            }
        }catch (Exception e){
            // Reached only when the fallback attempt also throws. The row stays visible, so the
            // user can tap again.
            if (isVisible())
                Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
        }



    }


    /**
     * Gives the download folder, creating it if needed. A stored pref_dir value wins; "DEFAULT" is
     * the sentinel for "not set yet".
     */
    String mBaseFolderPath(){
        String mBaseFolderPath;
        if(!pref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")){
            mBaseFolderPath = pref.getString(getResources().getString(R.string.pref_dir),"DEFAULT");

            if(!new File(mBaseFolderPath).exists()){
                // mkdir creates only the last path element, so the parent of the stored folder
                // must already exist.
                new File(mBaseFolderPath).mkdir();
            }

        }
        else {
            // First use, or a value still at the sentinel: a folder named by the foldername
            // resource in the external storage root.
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);

            if(!new File(mBaseFolderPath).exists()){
                new File(mBaseFolderPath).mkdir();
            }

            SharedPreferences.Editor editor = pref.edit();
            // Storing the path means later calls take the first branch. apply writes in the
            // background and does not block this call.
            editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath).apply();
        }

        return mBaseFolderPath;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The Permission callback runs 500 ms later, through a Handler on this
                    // thread's looper. Only the first result is checked, because each request asks
                    // for just one permission.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.grantedPermission(getActivity());
                        }
                    }, 500);


                } else {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.notgrantedPermission(getActivity());

                        }
                    }, 500);


                }
            }
        }
    }


    /**
     * The dialog is built before onCreateView's content is set.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {
            // requestFeature only works before content is added, which is why it runs here. A
            // failure is ignored and the dialog keeps its title.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.getMessage();
        }

        // Taps outside the window do not close the dialog. The back key still cancels it while the
        // fragment stays cancelable.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }





    // Called just before the dialog gets displayed
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {

            try {
                // The dialog takes the full screen width, with height following the content. The
                // window exists only once the dialog has started.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }



    /**
     * Downloads one m3u8 playlist into a single file. doInBackground returns "done" or "",
     * onProgressUpdate moves the bar, and onPostExecute swaps the row's views.
     */
    private class async extends AsyncTask<String, String, String> {
        LinearLayout linearTwo,linearThree;
        String pathtosave;
        ProgressBar progress;
        TextView textProgress;
        /**
         * lin2 is the progress area to hide and lin3 the result area to show. path is the .mp4
         * that segments are appended to.
         */
        async(LinearLayout lin2,LinearLayout lin3,String path,ProgressBar prg,TextView txtprg){
            linearTwo=lin2;
            linearThree=lin3;
            pathtosave=path;
            progress=prg;
            textProgress=txtprg;
        }
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // s is never null, because doInBackground returns only "" or res.
            if (s.equals("done")) {
                linearTwo.setVisibility(View.GONE);
                linearThree.setVisibility(View.VISIBLE);
                // Registers the finished file with the gallery through allinone.addTogallery.
                allinone.addTogallery(new File(pathtosave),getActivity());
                if (isVisible())
                    Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();
            } else {
                if (isVisible())
                    Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
            }

        }
        /**
         * values[0] is a whole-number percent string made in doInBackground, such as "33".
         */
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progress.setProgress(Integer.valueOf(values[0]));
            textProgress.setText("Downloading ... "+values[0]+"%");
        }
        @Override
        protected String doInBackground(String... params) {
            // Relaxes StrictMode for the worker thread that runs the network and file work below.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder response = new StringBuilder("");
            String res = "";
            try {
                HttpURLConnection vHttpURLConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                // The method comes from execute's second argument; "get" becomes "GET".
                vHttpURLConnection.setRequestMethod(params[1].toUpperCase());
                vHttpURLConnection.setReadTimeout(15000);
                vHttpURLConnection.setConnectTimeout(15000);
                // A desktop browser User-Agent is sent with the playlist request, and again after
                // a redirect.
                vHttpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                vHttpURLConnection.setUseCaches(false);
                boolean bRedirect = false;
                // getResponseCode sends the request and reads the status before any body is read.
                int status = vHttpURLConnection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    // Only 302, 301 and 303 count as redirects, and only one hop is followed,
                    // always as a GET.
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        bRedirect = true;
                }
                if (bRedirect) {
                    String newUrl = vHttpURLConnection.getHeaderField("Location");
                    vHttpURLConnection.disconnect();
                    vHttpURLConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    vHttpURLConnection.setRequestMethod("GET");
                    vHttpURLConnection.setReadTimeout(15000);
                    vHttpURLConnection.setConnectTimeout(15000);
                    vHttpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    vHttpURLConnection.setUseCaches(false);
                }
                try {
                    // Reads the playlist as text, one line at a time, putting back the newlines so
                    // getUrlFromM3U8 sees the original line structure. An error status makes
                    // getInputStream throw, and the task returns "".
                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(vHttpURLConnection.getInputStream()));
                    String strLine = null;
                    while ((strLine = input.readLine()) != null) {
                        response.append(strLine);
                        response.append("\n");
                    }
                    input.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    vHttpURLConnection.disconnect();
                }
            } catch (IOException e) {
                return "";
            }

            // Segment URLs are extracted by webtools.getUrlFromM3U8. An empty result leaves res as
            // "", and onPostExecute reports failure.
            ArrayList<String> mArrayM3U8URL  = webtools.getUrlFromM3U8(response.toString());

            if (mArrayM3U8URL.size() > 0) {

                try {
                    for (int v = 0; v < mArrayM3U8URL.size(); v++) {
                        if (isCancelled()) {
                            break;
                        }
                        try {
                            // Progress is published before each fetch, truncated to an int. With 3
                            // segments: (1/3)*100 gives 33, then 66, then 100 as the last segment
                            // starts.
                            int p = (int) (((v + 1) / (double) mArrayM3U8URL.size()) * 100);
                            publishProgress(String.valueOf(p));

                            // if a ts link doesn't start with http, resolve it against the playlist's URL
                            if (!mArrayM3U8URL.get(v).startsWith("http")) {
                                try {
                                    // If resolving fails, the entry stays relative. new URL then
                                    // throws MalformedURLException, an IOException, and the catch
                                    // below returns "".
                                    mArrayM3U8URL.set(v, new URL(new URL(params[0]), mArrayM3U8URL.get(v)).toString());
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }

                            URL url = new URL(mArrayM3U8URL.get(v));
                            // Each segment is read fully into memory in 1024-byte chunks before
                            // being written out.
                            InputStream in = new BufferedInputStream(url.openStream());

                            ByteArrayOutputStream out = new ByteArrayOutputStream();

                            byte[] buf = new byte[1024];
                            int n = 0;
                            while (-1 != (n = in.read(buf))) {

                                // A cancel during a segment stops reading, and nothing of the
                                // segment is appended below.
                                if (isCancelled()) {
                                    break;
                                }

                                out.write(buf, 0, n);
                            }
                            out.close();
                            in.close();
                            // A cancel during the read leaves the loop here, before any of this
                            // segment's bytes reach the file.
                            if (isCancelled()) {
                                break;
                            }

                            //append byte to stream
                            byte[] allbyte = out.toByteArray();

                            // Opened in append mode, so segments land in the file in playlist
                            // order.
                            FileOutputStream fos = new FileOutputStream(new File(Uri.parse(pathtosave).getPath()), true);
                            fos.write(allbyte);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A segment that cannot be fetched or written fails the whole download.
                            return "";
                        }
                    }
                } catch (Exception e) {
                    // Exceptions other than IOException end the loop here, and the result is still
                    // set to "done" below.
                    e.getStackTrace();
                }

                // "done" is set whenever the playlist listed segments and each was written, or the
                // task was cancelled.
                res = "done";
            }
            // Either "done" from the segment loop, or "" when the playlist listed no segments.
            return res;
        }
    }

}
