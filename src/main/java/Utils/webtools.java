package Utils;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Rules for links: the link in a typed or shared text, a URL's extension, the segments of an m3u8
 * playlist.
 */
public class webtools {

    /**
     * The http(s) link inside text, else the trimmed text with "https://" in front; "" for empty
     * text.
     */
    public static String builderURL(String text) {
        String link = allinone.getRegexBack(text, "(https?://[^\\s\"']+)");
        if (!link.isEmpty() || text.trim().isEmpty()) {
            return link;
        }
        return "https://" + text.trim();
    }

    /**
     * The extension of the URL's path with its dot, ".jpg" for ".../a_n.jpg?x=1"; "" when it has
     * none.
     */
    public static String getExtensionFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
    }

    /**
     * The segment URIs of an m3u8 playlist in order: the lines that are neither blank nor start
     * with '#'.
     */
    public static ArrayList<String> getUrlFromM3U8(String playlist) {
        ArrayList<String> segments = new ArrayList<String>();
        for (String line : playlist.split("\n")) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                segments.add(line.trim());
            }
        }
        return segments;
    }
}
