/*
 * Maps a URL to a MIME type by its file extension.
 */
package com.torbenix.ejoysdk.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;

/**
 * MIME type of a url from its file extension, or null.
 */
public class MimeTypeMapUtils {
    public static String getMimeTypeFromUrl(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // The platform table is tried first; the JDK's name-based guess, on a dummy file name with
        // that extension, is the fallback.
        return type != null ? type : URLConnection.guessContentTypeFromName("f." + ext);
    }
}
