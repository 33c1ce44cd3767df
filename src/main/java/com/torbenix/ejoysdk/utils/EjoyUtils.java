/*
 * Static entry points for Lua, called with (cbid, json, chunk) or with json alone. Async jobs go
 * onto one shared single-thread executor, so they run in order and a job sees the files an earlier
 * one wrote; each answers its cbid with {"succ"} plus an optional "msg" built by result. The
 * synchronous calls return a value or a JSONObject directly. The keystore calls share one private
 * SharedPreferences file, and the review calls share reviewIntent, so the check and the launch
 * resolve the same intent.
 */
package com.torbenix.ejoysdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.res.EjoyRes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Files, paths, keystore, clipboard, album and app-review jobs for Lua. The async file jobs run
 * one after another on a file thread and answer through onAsyncCallResponse.
 */
public class EjoyUtils {
    private static final String KEYSTORE = "ejoysdk_keystore";
    /**
     * One worker thread: jobs run in submission order and never overlap, so two jobs writing the
     * same path don't interleave.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    /**
     * Package-private so other classes in this package can queue work on the same thread.
     */
    static void runIo(Runnable r) {
        IO.execute(r);
    }

    private static Context appCtx() {
        return EjoySDK.getInstance().getAppCtx();
    }

    private static JSONObject result(boolean succ, String msg) {
        JSONObject r = new JSONObject();
        JsonUtil.pubObject(r, "succ", succ);
        // msg is left out when null, so success answers carry only succ.
        if (msg != null) {
            JsonUtil.pubObject(r, "msg", msg);
        }
        return r;
    }

    /** {"src_path": asset file or directory ("" for all), "dst_path"}: copies it out of the APK's assets. */
    public static void releaseFromAssets(final int cbid, final JSONObject j, byte[] chunk) {
        runIo(new Runnable() {
            public void run() {
                String dst = j.optString("dst_path");
                try {
                    // An empty src_path lists the assets root, so the whole asset tree is copied
                    // under dst.
                    release(appCtx(), j.optString("src_path"), new File(dst));
                    // The Lua resource location moves to dst only after the copy finished without
                    // an IOException.
                    EjoyRes.setLuaResLocation(dst);
                    LuaCall.onAsyncCallResponse(cbid, result(true, null), null);
                } catch (IOException e) {
                    // String.valueOf turns a null exception message into "null" instead of a
                    // missing value.
                    LuaCall.onAsyncCallResponse(cbid, result(false, String.valueOf(e.getMessage())), null);
                }
            }
        });
    }

    private static void release(Context ctx, String asset, File dst) throws IOException {
        // Assets can't be asked whether a path is a file or a directory. An empty or null listing
        // is treated as a file and opened; a non-empty one is a directory to recurse into. An
        // asset directory with no entries also lists nothing, so it takes the file path.
        String[] names = ctx.getAssets().list(asset);
        if (names == null || names.length == 0) {
            try (InputStream in = ctx.getAssets().open(asset)) {
                FileUtil.write(in, dst, false);
            }
            return;
        }
        dst.mkdirs();
        for (String name : names) {
            // For example, asset "lua" and child "main.lua" recurse into "lua/main.lua", written
            // to dst/main.lua; at the root the prefix and slash are dropped.
            release(ctx, asset.isEmpty() ? name : asset + "/" + name, new File(dst, name));
        }
    }

    /** {"src_path": zip file, "dst_path": directory}: extracts every entry. */
    public static void unzip(final int cbid, final JSONObject j, byte[] chunk) {
        runIo(new Runnable() {
            public void run() {
                File dst = new File(j.optString("dst_path"));
                try (ZipInputStream zin = new ZipInputStream(new FileInputStream(j.optString("src_path")))) {
                    ZipEntry e;
                    while ((e = zin.getNextEntry()) != null) {
                        // Entry names are resolved against dst as they are stored, so "a/b.txt"
                        // lands in dst/a/b.txt.
                        File f = new File(dst, e.getName());
                        if (e.isDirectory()) {
                            f.mkdirs();
                        } else {
                            // The zip stream itself is passed on; ZipInputStream ends reading at
                            // the end of the current entry, so only that entry's bytes are
                            // written.
                            FileUtil.write(zin, f, false);
                        }
                    }
                    LuaCall.onAsyncCallResponse(cbid, result(true, null), null);
                } catch (IOException e) {
                    LuaCall.onAsyncCallResponse(cbid, result(false, String.valueOf(e.getMessage())), null);
                }
            }
        });
    }

    /** {"src_path": file or directory, "dst_path": zip file}: a directory's content is zipped relative to it. */
    public static void zipFile(final int cbid, final JSONObject j, byte[] chunk) {
        runIo(new Runnable() {
            public void run() {
                File src = new File(j.optString("src_path"));
                if (!src.exists()) {
                    LuaCall.onAsyncCallResponse(cbid, result(false, "src not exist: " + src), null);
                    return;
                }
                try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(j.optString("dst_path")))) {
                    // A directory starts with the name "", so its entries are relative to it
                    // (src/x is stored as "x"); a single file is stored under its own name.
                    zip(zout, src, src.isDirectory() ? "" : src.getName());
                    LuaCall.onAsyncCallResponse(cbid, result(true, null), null);
                } catch (IOException e) {
                    LuaCall.onAsyncCallResponse(cbid, result(false, String.valueOf(e.getMessage())), null);
                }
            }
        });
    }

    private static void zip(ZipOutputStream zout, File f, String name) throws IOException {
        if (f.isDirectory()) {
            // The empty name is the zip root and gets no entry of its own; every other directory
            // gets a "name/" entry, so empty directories are kept.
            if (!name.isEmpty()) {
                zout.putNextEntry(new ZipEntry(name + "/"));
                zout.closeEntry();
            }
            for (File child : f.listFiles()) {
                zip(zout, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        zout.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(f)) {
            FileUtil.copy(in, zout);
        }
        zout.closeEntry();
    }

    private static Intent reviewIntent(Context ctx) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context as well.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** True when an app store on the device can show this app's page. */
    public static boolean isSupportedAppReviews() {
        return reviewIntent(appCtx()).resolveActivity(appCtx().getPackageManager()) != null;
    }

    /** Opens this app's page in the store for a review; succ tells whether a store took it. */
    public static void appReviews(int cbid, JSONObject j, byte[] chunk) {
        Context ctx = EjoySDK.getInstance().getCtx();
        boolean succ = isSupportedAppReviews();
        if (succ) {
            // Started only after the check succeeded; succ false means nothing was opened.
            ctx.startActivity(reviewIntent(ctx));
        }
        LuaCall.onAsyncCallResponse(cbid, result(succ, null), null);
    }

    /**
     * Saves an image (the chunk, else the file at "path") into the album through MediaStore, named
     * "name" (jpg/jpeg names as JPEG, others PNG); answers succ and the new item's uri.
     */
    public static void savePhotoToAlbum(final int cbid, final JSONObject j, final byte[] chunk) {
        runIo(new Runnable() {
            public void run() {
                // The default name uses the current time in milliseconds, e.g.
                // IMG_1700000000000.png.
                String name = j.optString("name", "IMG_" + System.currentTimeMillis() + ".png");
                String lower = name.toLowerCase();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE,
                        lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // RELATIVE_PATH exists only from Android 10 (Q); older releases use
                    // MediaStore's default location.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                }
                ContentResolver resolver = appCtx().getContentResolver();
                Uri uri = null;
                // The source is opened before the row is inserted, so a missing file fails without
                // leaving an empty album entry.
                try (InputStream in = chunk != null ? new ByteArrayInputStream(chunk) : new FileInputStream(j.optString("path"))) {
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        throw new IOException("insert failed");
                    }
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        FileUtil.copy(in, out);
                    }
                    JSONObject r = result(true, null);
                    JsonUtil.pubObject(r, "uri", uri.toString());
                    LuaCall.onAsyncCallResponse(cbid, r, null);
                } catch (Exception e) {
                    // A row that was inserted but not fully written is deleted, so a failed copy
                    // doesn't leave a broken image in the album.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }
                    LuaCall.onAsyncCallResponse(cbid, result(false, String.valueOf(e.getMessage())), null);
                }
            }
        });
    }

    private static SharedPreferences keystore() {
        return appCtx().getSharedPreferences(KEYSTORE, Context.MODE_PRIVATE);
    }

    /** {"key","value"}: keeps the value in the app's private keystore. */
    public static void setKey(JSONObject j, byte[] chunk) {
        // A missing "value" stores "". apply writes to disk in the background, but a later getKey
        // in the same process sees the value at once.
        keystore().edit().putString(j.optString("key"), j.optString("value")).apply();
    }

    /** {"key"}: {"value": the kept value}, {} when none is kept. */
    public static JSONObject getKey(JSONObject j, byte[] chunk) {
        JSONObject r = new JSONObject();
        JsonUtil.pubObject(r, "value", keystore().getString(j.optString("key"), null));
        return r;
    }

    public static void deleteKey(JSONObject j, byte[] chunk) {
        keystore().edit().remove(j.optString("key")).apply();
    }

    public static void clearData(JSONObject j, byte[] chunk) {
        // Clears every key in this keystore file only, not the app's other preferences or files.
        keystore().edit().clear().apply();
    }

    /** The app's directory on external storage, null when that storage isn't there. */
    public static String get_ext_stg_dir(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /** The app's system directories: data, files, cache, external files and cache, obb. */
    public static JSONObject get_sys_paths(Context ctx) {
        JSONObject r = new JSONObject();
        JsonUtil.pubObject(r, "data_dir", ctx.getApplicationInfo().dataDir);
        JsonUtil.pubObject(r, "files_dir", ctx.getFilesDir().getAbsolutePath());
        JsonUtil.pubObject(r, "cache_dir", ctx.getCacheDir().getAbsolutePath());
        JsonUtil.pubObject(r, "ext_files_dir", get_ext_stg_dir(ctx));
        File extCache = ctx.getExternalCacheDir();
        // The external cache and obb directories can be null when their storage is unavailable;
        // they are checked before getAbsolutePath, which would otherwise throw.
        JsonUtil.pubObject(r, "ext_cache_dir", extCache != null ? extCache.getAbsolutePath() : null);
        File obb = ctx.getObbDir();
        JsonUtil.pubObject(r, "obb_dir", obb != null ? obb.getAbsolutePath() : null);
        return r;
    }

    /** The app's private files directory. */
    public static String getDataPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    /** {"text"}: puts the text on the clipboard. */
    public static JSONObject copyToClipboard(JSONObject j) {
        ClipboardManager cm = (ClipboardManager) appCtx().getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing "text" puts "" on the clipboard.
        cm.setPrimaryClip(ClipData.newPlainText(null, j.optString("text")));
        return result(true, null);
    }

    /** The permissions the app's manifest asks for. */
    public static String[] getRequestedPermissions() {
        try {
            String[] permissions = appCtx().getPackageManager()
                    .getPackageInfo(appCtx().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest asks for none; an empty array is
            // returned instead, as for the NameNotFoundException case.
            return permissions != null ? permissions : new String[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    /** {"key"}: {"value": the app's manifest meta-data under key}, {} when there is none. */
    public static JSONObject getMetaData(JSONObject j) {
        JSONObject r = new JSONObject();
        Bundle meta = metaData();
        if (meta != null) {
            // Bundle.get gives null for a missing key. JSONObject.wrap turns the stored String,
            // number or Boolean into a value fit for JSON.
            JsonUtil.pubObject(r, "value", JSONObject.wrap(meta.get(j.optString("key"))));
        }
        return r;
    }

    /** The app's manifest meta-data, or null. */
    public static Bundle metaData() {
        try {
            // metaData is null when the manifest has no meta-data entries.
            return appCtx().getPackageManager()
                    .getApplicationInfo(appCtx().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("EjoyUtils", e.getMessage());
            return null;
        }
    }

    /** {"path"}: makes the directory and its parents; succ when it is there. */
    public static JSONObject makeDir(JSONObject j) {
        File dir = new File(j.optString("path"));
        // mkdirs returns false when the directory already exists, so its result is ignored;
        // isDirectory afterwards gives true both for a new directory and for an existing one.
        dir.mkdirs();
        return result(dir.isDirectory(), null);
    }
}
