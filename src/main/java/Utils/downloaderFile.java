package Utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class downloaderFile {

    /**
     * Hands url to DownloadManager with the file at path as its destination and the file's name as
     * title; the notification shows while it runs and when it completes only if showNotification
     * is true. Returns the download id.
     */
    public static long notificationDownloader(Activity activity, String url, String path, boolean showNotification) {
        File file = new File(path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(file.getName());
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
