// Stand-in for the maker's image library (not served): only the members that GumpSDK and
// NotificationBuilder call.
package com.gump.lib.client.image;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches pictures into the application's cache directory. The instance that NotificationBuilder
 * makes and sets up fetches nothing afterwards, so here it holds no settings.
 */
public class ImageFetcher {

    public ImageFetcher(Context context) {
    }

    public void setStrictMode(boolean strictMode) {
    }

    /**
     * Downloads the picture at url to a cache file named after the url and returns that file.
     */
    public static File downloadBitmap(Context context, String url) throws IOException {
        File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } finally {
            conn.disconnect();
        }
        return file;
    }
}
