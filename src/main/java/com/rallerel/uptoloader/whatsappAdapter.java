/*
 * Shows a fixed array of files as thumbnail cards and lets the user save, share or open each one.
 * Binding picks a thumbnail by file type in the same way as the media list adapter. Each
 * ViewHolder handles the save button, the share button and taps on the card. Save moves the file
 * into the folder that mBaseFolderPath returns, a folder it reads from or first records in shared
 * preferences, and then asks the host activity to reload its media.
 */
package com.rallerel.uptoloader;

import Utils.allinone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

class whatsappAdapter extends RecyclerView.Adapter<whatsappAdapter.ViewHolder> {
    /**
     * Scratch File that each bind sets to the row's file.
     */
    private   File file;
    private Activity activity;
    /**
     * Held by reference; the row count is this array's length, which cannot change.
     */
    private File[] mData;
    /**
     * Reassigned on each mBaseFolderPath call.
     */
    SharedPreferences sharedPref;
    Long size = Long.getLong("122");
    /**
     * Progress dialog of the latest save; the same onClick call shows it and dismisses it.
     */
    ProgressDialog prgDialog;
    whatsappAdapter(Activity activity , File[]  jData) {

        this.mData = jData;
        this.activity = activity;
    }

    @Override
    public whatsappAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.whatsapp_recylcer_children, parent, false);
        whatsappAdapter.ViewHolder vh = new whatsappAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(whatsappAdapter.ViewHolder holder, int position) {
        File jpast = mData[position];
        file = jpast;
        holder.imagePlayer.setVisibility(View.GONE);
        holder.imagePlayerGif.setVisibility(View.GONE);
        // A load still running for the row this holder showed before would land on this one, and
        // directories and other files that no branch below takes show no thumbnail.
        Glide.clear(holder.imagevi);
        Picasso.with(activity).cancelRequest(holder.imagevi);
        holder.imagevi.setImageDrawable(null);
        if(!file.isDirectory()) {
            if(allinone.isVideo(jpast.getAbsolutePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    // Glide draws a frame of the video and shows the thunbails drawable until the
                    // frame is ready.
                    Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder.imagevi);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }else if (allinone.isAudio(jpast.getAbsolutePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            } else if (allinone.isImage(jpast.getAbsolutePath())) {
                if(jpast.getAbsolutePath().toLowerCase().endsWith(".gif")){
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                Picasso.with(activity).load(file).into(holder.imagevi);
            } else if(allinone.isPDF(jpast.getAbsolutePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The array's length is fixed, so the row count stays the same for this adapter's life.
        return mData.length;
    }
    /**
     * Caches the row's views and listens for taps on the save button, the share button and the
     * card.
     */
    class ViewHolder extends RecyclerView.ViewHolder   implements View.OnClickListener{
        private ImageView imagevi;
        private ImageView imagePlayer;
        private ImageView imagePlayerGif;
        private View save;
        private ImageButton view;
        private CardView cardView;
        ViewHolder(View v) {
            super(v);
            imagevi = (ImageView) v.findViewById(R.id.thumbnail);
            imagePlayer = (ImageView) v.findViewById(R.id.iconplayer);
            imagePlayerGif = (ImageView) v.findViewById(R.id.iconplayergif);
            // save is looked up as a plain View, so any view type with that id works.
            save = v.findViewById(R.id.save);
            view = (ImageButton) v.findViewById(R.id.view);
            cardView = (CardView) v.findViewById(R.id.card_view);
            save.setOnClickListener(this);
            view.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // The entry comes from the holder's current position at the moment of the tap.
            File vi = mData[getAdapterPosition()];
            if (R.id.save == v.getId()) {
                File src = new File(vi.getAbsolutePath());
                // mBaseFolderPath may create the folder and store its path before the move starts.
                File destination = new File(mBaseFolderPath());
                // The move runs on this same thread between showing and dismissing this dialog.
                prgDialog =new ProgressDialog(activity) ;
                prgDialog.setCancelable(false);
                prgDialog.show();
                try {
                    // If moveFile throws IOException, the success toast, the gallery update and
                    // the reload are skipped, and the failure toast is shown instead.
                    allinone.moveFile(src, destination, false);
                    Toast.makeText(activity, "Saved Successful.",Toast.LENGTH_SHORT).show();
                    // After the gallery is told about the destination, the host activity is cast
                    // to whatsappapi and asked to reload, so this adapter works only inside that
                    // activity.
                    allinone.addTogallery(destination, activity);
                    ((whatsappapi) activity).loadMedia();

                } catch (IOException e) {
                    Toast.makeText(activity, "Sorry we can't save file. try again!",Toast.LENGTH_LONG).show();
                }
                // This check runs after the try, so the dialog is dismissed on both the success
                // path and the failure path.
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }

            } else if(R.id.view == v.getId()) {
                // The view button shares the file; only a tap on the card opens it.
                allinone.mediaShare(vi.getAbsolutePath(), activity);
            } else if(R.id.card_view == v.getId()) {

                // A GIF opens in gifanimate with its path under the "gif" extra; any other file
                // goes to allinone.mPlayer.
                if(vi.getAbsolutePath().toLowerCase().endsWith(".gif")){
                    Intent pre = new Intent(activity, gifanimate.class);
                    pre.putExtra("gif", vi.getAbsolutePath());
                    activity.startActivity(pre);
                }else {
                    allinone.mPlayer(vi.getAbsolutePath(), activity);
                }
            }
        }

    }
    /**
     * Returns the save folder: the path stored under the pref_dir key, or, while that key still
     * reads the "DEFAULT" fallback, a folder named by foldername under external storage. That
     * second path is then stored, so later calls take the first branch.
     */
    String mBaseFolderPath(){
        sharedPref = activity.getSharedPreferences(
                activity.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        String mBaseFolderPath;
        // "DEFAULT" is the fallback getString returns while no path is stored yet.
        if(!sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = (sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT"));
            if(!new File(mBaseFolderPath).exists()) {
                // mkdir creates only the final directory, not any missing parents.
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername);
            if(!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), mBaseFolderPath);
            // apply writes to disk in the background, but the in-memory preferences already return
            // the new path to the next call.
            editor.apply();
        }
        return mBaseFolderPath;
    }
}
