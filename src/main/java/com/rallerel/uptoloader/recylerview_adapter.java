/*
 * Lists media files as cards with a thumbnail chosen by file type, and lets the user play, rename,
 * move, share or delete each one. The activity supplies a list of recylerview_map_adapter entries.
 * onBindViewHolder turns one entry into a row's title, modified date and size, and each ViewHolder
 * handles taps and long presses on its own row. A delete edits that same list in place and then
 * notifies the adapter, which keeps the list and the rows in step. The File field is shared by
 * binding and deleting, and each of them assigns it before use.
 */
package com.rallerel.uptoloader;

import Utils.allinone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class recylerview_adapter extends RecyclerView.Adapter<recylerview_adapter.ViewHolder> {
    /**
     * The list passed in is kept by reference, so a delete here also removes the entry from the
     * caller's list.
     */
    private ArrayList<recylerview_map_adapter> mData;
    /**
     * Scratch File for the row being bound or the file being deleted; each use assigns it first,
     * so its value between calls carries no meaning.
     */
    private   File file;
    private Activity activity;
    /**
     * Byte count of the file bound last; onBindViewHolder overwrites it with file.length() before
     * formatting, so the starting value is never shown.
     */
    Long size = Long.getLong("122");
    /**
     * Longest title shown in characters; onBindViewHolder cuts a longer title to this length.
     */
    int rmCharacter = 20;
    /**
     * Index 0 is the menu button and index 1 is the card; onClick and onLongClick compare the
     * tapped view's id against these to choose an action.
     */
    private  int[] clickIds = {R.id.menu, R.id.card_view};
    /**
     * The activity is used for loading images and drawables, for starting screens and for the
     * rename dialog's fragment manager.
     */
    recylerview_adapter(Activity activity , ArrayList<recylerview_map_adapter> jData) {

        this.mData = jData;
        this.activity = activity;
    }

    @Override
    public recylerview_adapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_videos_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(recylerview_adapter.ViewHolder holder, int position) {
        recylerview_map_adapter jpast = mData.get(position);
        file = new File(jpast.getFilePath());
        // Both badges are hidden first because a recycled holder may still show the badges of its
        // last file; only the video and GIF branches turn one back on.
        holder.imagePlayer.setVisibility(View.GONE);
        holder.imagePlayerGif.setVisibility(View.GONE);
        // A load still running for the row this holder showed before would land on this one.
        Glide.clear(holder.imagevi);
        Picasso.with(activity).cancelRequest(holder.imagevi);
        // loadFiles lists no directories; this check keeps a stray one from the media branches.
        if(!file.isDirectory()) {
            if(allinone.isVideo(jpast.getFilePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    // Glide draws a frame from the video file and shows the thunbails drawable
                    // until that frame is ready.
                    Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder.imagevi);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }else if (allinone.isAudio(jpast.getFilePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            } else if (allinone.isImage(jpast.getFilePath())) {
                if(jpast.getFilePath().toLowerCase().endsWith(".gif")){
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                Picasso.with(activity).load(file).into(holder.imagevi);
            } else if(allinone.isPDF(jpast.getFilePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }

            // A title longer than rmCharacter (20) is cut to its first 20 characters with no
            // extension stripped; a shorter one loses everything from its last dot on. For
            // example, "trip.mp4" shows "trip", and a 26-character name shows its first 20
            // characters.
            holder.title.setText(jpast.getTitle().length()> rmCharacter ? jpast.getTitle().substring(0, rmCharacter)   : (jpast.getTitle().lastIndexOf(".") >= 0 ? jpast.getTitle().substring(0,  jpast.getTitle().lastIndexOf(".")) : jpast.getTitle()));
            // For example, a millisecond value 1473451856123 has 13 digits, so its first ten,
            // 1473451856, are parsed and passed on as seconds; a ten-digit value goes through as
            // it is.
            try {
                // Values longer than a seconds timestamp are cut down to their first ten digits
                holder.lastmodifed.setText(getDate(jpast.getLastModifed().toString().length() > "1473451856".length()  ? Integer.parseInt(jpast.getLastModifed().toString().substring(0,"1473451856".length())) : jpast.getLastModifed()));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                size  = file.length();
                // formatShortFileSize shows the byte count with a unit chosen by its size and the
                // device locale.
                holder.size.setText(Formatter.formatShortFileSize(activity, size));
            } catch (Exception e) {
                e.getStackTrace();

            }

        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list, so it drops by one after each delete.
        return mData.size();
    }
    /**
     * Caches the row's views once per holder and acts as the click and long-click listener for its
     * menu button and card, so each handler finds its entry from the holder's current adapter
     * position.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imagevi;
        private ImageView imagePlayer;
        private ImageView imagePlayerGif;
        private TextView title;
        private TextView size;
        private TextView lastmodifed;
        private ImageButton menu;
        private CardView cardView;
        ViewHolder(View v) {
            super(v);
            imagevi = (ImageView) v.findViewById(R.id.imageView);
            imagePlayer = (ImageView) v.findViewById(R.id.iconplayer);
            imagePlayerGif = (ImageView) v.findViewById(R.id.iconplayergif);
            title = (TextView) v.findViewById(R.id.title);
            size = (TextView) v.findViewById(R.id.size);
            lastmodifed = (TextView) v.findViewById(R.id.lastmodifed);
            menu = (ImageButton) v.findViewById(R.id.menu);
            cardView = (CardView) v.findViewById(R.id.card_view);
            // The menu button and the card take taps; only the card takes long presses.
            menu.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) for a row whose removal is still being
            // laid out; a tap on it does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The entry is read at tap time, so a recycled holder acts on the row it shows now; it
            // is final so the menu listener can use it after the popup opens.
            final recylerview_map_adapter vi = mData.get(getAdapterPosition());
            if (clickIds[0] == v.getId()) {
                // The popup is anchored to the menu button, while the long-press version anchors
                // to the whole card.
                PopupMenu popup = new PopupMenu(activity, menu);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {
                            // As in the bind code a ".GIF" file goes to gifanimate too.
                            if(vi.getFilePath().toLowerCase().endsWith(".gif")){
                                Intent pre = new Intent(activity, gifanimate.class);
                                pre.putExtra("gif", vi.getFilePath());
                                activity.startActivity(pre);
                            } else {
                                allinone.mPlayer(vi.getFilePath(), activity);
                            }
                        } else if (item.getItemId() == R.id.menu_rename) {
                            // This cast needs the host activity to be a FragmentActivity; any
                            // other activity throws ClassCastException here.
                            FragmentActivity activityGrand = (FragmentActivity)  activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            dialog_rename alertDialog = dialog_rename.newInstance(vi.getFilePath());
                            // Back presses and outside taps cannot dismiss the rename dialog.
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");
                        } else if (item.getItemId() == R.id.menu_movefile) {
                            // The path goes into a static field of recyclerview, where it outlives
                            // this listener until the picker's result reaches the activity; the
                            // request code is sent both as an extra and to startActivityForResult.
                            recyclerview.filepath  = vi.getFilePath();
                            Intent pre = new Intent(activity, directoryPicker.class);
                            pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                            activity.startActivityForResult(pre, recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                        } else if (item.getItemId() == R.id.menu_share) {
                            allinone.mediaShare(vi.getFilePath(), activity);
                        } else if (item.getItemId() == R.id.menu_delete) {
                            file = new File(vi.getFilePath());
                            if(file.exists()) {
                                boolean del = file.delete();
                                // The list changes only when delete returns true, so a failed
                                // delete leaves the row in place.
                                if (del == true) {
                                    try {
                                        // The scanner reads file URIs only, on every version; this
                                        // action is not held to the file URI exposure rule.
                                        Uri MediaURI = Uri.fromFile(file);

                                        // Asks the media scanner to rescan the path so the media
                                        // store catches up with the delete; a failure here is
                                        // swallowed, and the row is still removed.
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaURI));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    // The position is read once: after notifyItemRemoved it is
                                    // NO_POSITION.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    // Rows from the removed position on each moved up by one, so
                                    // they are rebound; for example, deleting row 2 of 6 leaves 5
                                    // entries and refreshes rows from 2 onward.
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }
                        }
                        // Every menu item, matched or not, is reported as handled.
                        return true;
                    }
                });

                popup.show();
            } else if(clickIds[1] == v.getId()) {
                // A card tap skips the menu: a GIF opens in gifanimate with its path under the
                // "gif" extra, and any other file goes to allinone.mPlayer.
                if(vi.getFilePath().toLowerCase().endsWith(".gif")){
                    Intent pre = new Intent(activity, gifanimate.class);
                    pre.putExtra("gif", vi.getFilePath());
                    activity.startActivity(pre);
                }else {
                    allinone.mPlayer(vi.getFilePath(), activity);
                }
            }
        }
        @Override
        public boolean onLongClick(View v) {
            // A long press on a row that is being removed is consumed and does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return true;
            }
            final recylerview_map_adapter vi = mData.get(getAdapterPosition());
            // Only the card registers this listener, so this check passes for every long press
            // that reaches it.
            if (clickIds[1] == v.getId()) {
                PopupMenu popup = new PopupMenu(activity, cardView);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // This menu handling matches the menu in onClick step for step, so a
                        // change to one needs the same change in the other.
                        if (item.getItemId() == R.id.menu_play) {
                            if(vi.getFilePath().toLowerCase().endsWith(".gif")){
                                Intent pre = new Intent(activity, gifanimate.class);
                                pre.putExtra("gif", vi.getFilePath());
                                activity.startActivity(pre);
                            } else {
                                allinone.mPlayer(vi.getFilePath(), activity);
                            }
                        } else if (item.getItemId() == R.id.menu_rename) {
                            FragmentActivity activityGrand = (FragmentActivity)  activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            dialog_rename alertDialog = dialog_rename.newInstance(vi.getFilePath());
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");
                        } else if (item.getItemId() == R.id.menu_movefile) {
                            recyclerview.filepath  = vi.getFilePath();
                            Intent pre = new Intent(activity, directoryPicker.class);
                            pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                            activity.startActivityForResult(pre, recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                        } else if (item.getItemId() == R.id.menu_share) {
                            allinone.mediaShare(vi.getFilePath(), activity);
                        } else if (item.getItemId() == R.id.menu_delete) {
                            file = new File(vi.getFilePath());
                            if(file.exists()) {
                                boolean del = file.delete();
                                if (del == true) {
                                    try {
                                        Uri MediaURI = Uri.fromFile(file);
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaURI));
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }
                        }
                        return true;
                    }
                });

                popup.show();
            }
            // The long press is consumed, so no click follows it on release.
            return true;
        }
    }
    /**
     * Formats a seconds timestamp as "yyyy-MM-dd HH:mm:ss" in the default time zone and locale,
     * turning it into milliseconds because Date counts in milliseconds.
     */
    private String getDate(long timeStamp){
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // timeStamp is a long, so timeStamp * 1000 is long arithmetic and a ten-digit seconds
        // value such as 1473451856 becomes 1473451856000 ms without overflow.
        Date currenTimeZone = new Date(timeStamp * 1000);

        return sdf.format(currenTimeZone);
    }
}
