package com.rallerel.uptoloader;

import Utils.allinone;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists DownloadManager ids. Binding a row starts a background poll that keeps that row's title,
 * path, size and percentage up to date, until the row is bound again or its screen finishes.
 */
public class queueAdapter extends RecyclerView.Adapter<queueAdapter.ViewHolder> {


    Activity activity;

    /**
     * Maximum number of title characters shown. A 25-character title is cut to its first 19.
     */
    private int rmCharacter=19;

    /**
     * DownloadManager ids in row order. A removed row's id leaves MainActivity.downloadid too.
     */
    private ArrayList<Long>  mData;



    public queueAdapter(Activity a, ArrayList<Long> jData) {
        mData=jData;
        activity=a;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_queue_adapter, parent, false);


        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {




        try {
            // Any exception while starting the poll is swallowed, so a bad row never stops
            // binding.
            downloadOnProgress(holder.title, holder.path, holder.progress, holder.megabyte, holder.percentage, mData.get(position), activity);
        }catch (Exception e){}

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Returns null when the URL has no usable extension or no MIME type is known for it.
     */
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }






    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView path;
        private ProgressBar progress;
        TextView megabyte;
        TextView percentage;

        LinearLayout remover;
        public ViewHolder(View v) {
            super(v);


            title = (TextView)v.findViewById(R.id.title);
            path = (TextView)v.findViewById(R.id.path);
            megabyte = (TextView)v.findViewById(R.id.megabyte);
            percentage = (TextView)v.findViewById(R.id.percentage);
            progress = (ProgressBar)v.findViewById(R.id.progress);

            remover = (LinearLayout)v.findViewById(R.id.remover);
            remover.setOnClickListener(this);

            progress.setProgress(0);
            // Progress is shown as a percentage, so the bar runs from 0 to 100.
            progress.setMax(100);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.remover:
                    try {
                        DownloadManager downloadManager =(DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // Capture the position before notifying, since it becomes invalid afterwards
                        int position = getAdapterPosition();
                        downloadManager.remove(mData.get(position));
                        Long removed = mData.remove(position);

                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, mData.size());
                        // The id, not the index, leaves the shared list: an earlier queue screen's
                        // polling may have shortened it.
                        MainActivity.downloadid.remove(removed);

                    }catch (Exception e){}
                    break;
            }
        }
    }



    /**
     * Polls one download on its own thread with no pause between queries. It stops on success, on
     * failure, when any step throws, when title's row is bound again (the poll marks title with its
     * own tag) or when the activity finishes. View updates are posted back to the UI thread.
     */
    void downloadOnProgress(final TextView title, final TextView path, final ProgressBar progress, final TextView megabyte, final TextView percentage, final Long downloadid, final Activity activity){

        final Object poll = new Object();
        title.setTag(poll);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;


                while (downloading && title.getTag() == poll && !activity.isFinishing()) {
                    Cursor cursor = null;
                    try {
                        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadid);
                        cursor = manager.query(q);
                        cursor.moveToFirst();
                        final long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String c_path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String c_title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));



                        // A finished or failed download leaves both lists and ends this row's
                        // polling.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            removeEnded(downloadid);
                            break;
                        }

                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            removeEnded(downloadid);
                            break;
                        }


                        // Sizes are longs, so files over 2 GB count right. For example, 2,500,000
                        // of 10,000,000 bytes gives 25; a total not yet known (-1) gives 0.
                        final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;


                        // Views may only be changed on the UI thread, so the values are captured
                        // as finals and posted there.
                        activity.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {

                                                       title.setText(c_title.length()>rmCharacter ? c_title.substring(0,rmCharacter)  : c_title);
                                                       path.setText(c_path);
                                                       megabyte.setText(allinone.getBytesDownloaded(dl_progress,bytes_total));
                                                       percentage.setText(String.valueOf(dl_progress) + "%");
                                                       progress.setProgress(dl_progress);
                                                   }
                                               }
                        );

                    } catch (Exception e) {
                        e.getMessage();
                        // Any failure ends polling for this row. This includes an empty cursor for
                        // an id that is no longer known.
                        break;
                    } finally {
                        // Each query's cursor is closed however the pass ends.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Drops an ended download on the UI thread, where the list may change: the row at the index its
     * id has then (rows move up whenever another one is removed), and the id itself from
     * MainActivity.downloadid, which an earlier queue screen's polling may already have shortened.
     */
    void removeEnded(final Long downloadid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = mData.indexOf(downloadid);
                if (index >= 0) {
                    mData.remove(index);
                    MainActivity.downloadid.remove(downloadid);
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, mData.size());
                }
            }
        });
    }
}
