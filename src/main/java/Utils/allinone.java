package Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers the screens share: regular expressions, clipboard, file types, copying files,
 * the media store and handing a file to other apps.
 */
public class allinone {

    /**
     * Group 1 of the first match of regex in text, or "" when nothing matches.
     */
    public static String getRegexBack(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Group 1 of every match of regex in text, in order.
     */
    public static ArrayList<String> getRegexBackArray(String text, String regex) {
        ArrayList<String> found = new ArrayList<String>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    /**
     * Undoes the character references of a URL taken from HTML, such as &amp;amp; for &amp;.
     */
    public static String xmlCharacterConverter(String s) {
        return Html.fromHtml(s).toString();
    }

    public static String pasteText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static void CopyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Starts the launch activity of packageName in a new task, or says that it is not installed.
     */
    public static void runApp(String packageName, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Toast.makeText(context, "The app is not installed!", Toast.LENGTH_LONG).show();
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    /**
     * The MIME type that the file's extension stands for, in any case; "" when it is unknown.
     */
    static String getMimeType(String path) {
        String name = new File(path).getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        return name.lastIndexOf('.') < 0 || type == null ? "" : type;
    }

    public static boolean isVideo(String path) {
        return getMimeType(path).startsWith("video/");
    }

    public static boolean isAudio(String path) {
        return getMimeType(path).startsWith("audio/");
    }

    public static boolean isImage(String path) {
        return getMimeType(path).startsWith("image/");
    }

    public static boolean isPDF(String path) {
        return getMimeType(path).equals("application/pdf");
    }

    /**
     * Copies src into folder under its own name; the source is removed afterwards when
     * deleteSource is true. A file that already lies in folder is left as it is.
     */
    public static void moveFile(File src, File folder, boolean deleteSource) throws IOException {
        File target = new File(folder, src.getName());
        if (target.getCanonicalFile().equals(src.getCanonicalFile())) {
            return;
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (deleteSource && !src.delete()) {
            throw new IOException("could not remove " + src);
        }
    }

    /**
     * Has the media scanner look at the path: a new file is added to the media store.
     */
    public static void addTogallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * A scan of a path whose file is gone makes the media store drop its entry.
     */
    public static void removeFromGallery(File file, Context context) {
        addTogallery(file, context);
    }

    static Uri getContentUri(String path, Activity activity) {
        return FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(path));
    }

    public static void mediaShare(String path, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(getMimeType(path));
        share.putExtra(Intent.EXTRA_STREAM, getContentUri(path, activity));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share"));
    }

    public static void mPlayer(String path, Activity activity) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(getContentUri(path, activity), getMimeType(path));
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(view);
    }

    /**
     * A new file name without extension, different on every call.
     */
    public static String getRandomName() {
        return UUID.randomUUID().toString();
    }

    /**
     * The queue's size text: the downloaded part worked out from the percentage, then the total,
     * both in MB.
     */
    public static String getBytesDownloaded(int percent, long totalBytes) {
        double total = totalBytes / (1024.0 * 1024.0);
        return String.format(Locale.getDefault(), "%.2f MB / %.2f MB", total * percent / 100, total);
    }
}
