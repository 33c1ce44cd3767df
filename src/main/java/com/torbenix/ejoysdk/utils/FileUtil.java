/*
 * Gives Lua file operations on paths taken from JSON arguments. copyFileOrDir, md5 and isDirectory
 * return their answer to the caller directly. The batch jobs and the two listings instead queue a
 * Runnable on EjoyUtils.runIo; when it finishes, answer sends one JSON reply with a succ flag to
 * LuaCall.onAsyncCallResponse under the caller's cbid. Each batch job supplies only an Op that
 * handles one item, and batch walks the list, collects one result per item in order and folds them
 * into succ.
 */
package com.torbenix.ejoysdk.utils;

import android.content.Context;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ta.audid.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * File operations for Lua: single copy, md5 and directory check answer at once, the batch and list
 * jobs answer through onAsyncCallResponse from the file thread of EjoyUtils.
 */
public class FileUtil {
    /**
     * Codes carried in ResultInfo.code by copyFileOrDir; batchCopy passes them on to Lua as
     * "code".
     */
    public static final int CODE_OK = 0;
    public static final int CODE_SRC_NOT_EXIST = 1;
    public static final int CODE_DST_EXIST = 2;
    public static final int CODE_IO_ERROR = 3;

    /**
     * Copies a file or a whole directory. An existing destination is removed first only with
     * needOverride, else the copy fails with CODE_DST_EXIST.
     */
    public static ResultInfo copyFileOrDir(String srcPath, String dstPath, boolean needOverride) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (!src.exists()) {
            return new ResultInfo(false, CODE_SRC_NOT_EXIST, "src not exist: " + srcPath);
        }
        // With needOverride the old destination, a file or a whole tree, is deleted before
        // copying, so a directory copy does not merge into what was there.
        if (dst.exists()) {
            if (!needOverride) {
                return new ResultInfo(false, CODE_DST_EXIST, "dst exist: " + dstPath);
            }
            FileUtils.delete(dstPath);
        }
        try {
            copy(src, dst);
            return new ResultInfo(true, CODE_OK, "");
        } catch (IOException e) {
            // String.valueOf keeps msg non-null: an exception without a message gives the text
            // "null".
            return new ResultInfo(false, CODE_IO_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Recurses through directories, mirroring the tree under dst; plain files are streamed through
     * write with append off, so an existing target file is truncated.
     */
    private static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // mkdirs returns false when the directory already exists, so only a path that still
            // isn't a directory afterwards counts as a failure.
            if (!dst.mkdirs() && !dst.isDirectory()) {
                throw new IOException("mkdirs failed: " + dst);
            }
            for (String name : src.list()) {
                copy(new File(src, name), new File(dst, name));
            }
            return;
        }
        try (InputStream in = new FileInputStream(src)) {
            write(in, dst, false);
        }
    }

    /** Writes the stream to the file, making its parent directories. */
    static void write(InputStream in, File dst, boolean append) throws IOException {
        // Parents are created so that a file copied into a new subtree can be opened; if mkdirs
        // fails, the FileOutputStream constructor throws instead.
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst, append)) {
            copy(in, out);
        }
    }

    /**
     * Copies in 8 KB chunks until read reports end of stream; the caller opens and closes both
     * streams.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** Hex md5 of the file's content, null when it can't be read. */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The digest is fed in 8 KB chunks, so a file of any size is hashed without loading it
            // whole.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters;
            // %02x keeps the leading zero, e.g. byte 0x0a gives "0a".
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Answers {"value": bool} at once; a missing "path" gives an empty path, which is not a
     * directory, so value is false.
     */
    public static JSONObject isDirectory(JSONObject j) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "value", new File(j.optString("path")).isDirectory());
        return result;
    }

    /** {"list":[{"src_path","dst_path"}]}: renames each; results hold one boolean a pair. */
    public static void batchRename(final JSONObject j, final int cbid) {
        batch(cbid, j.optJSONArray("list"), new Op() {
            public Object run(Object item) {
                JSONObject pair = (JSONObject) item;
                File dst = new File(pair.optString("dst_path"));
                // The destination's parent directories are made first because renameTo does not
                // create them.
                if (dst.getParentFile() != null) {
                    dst.getParentFile().mkdirs();
                }
                // renameTo's boolean is the item's result; false turns the whole batch's succ
                // false.
                return new File(pair.optString("src_path")).renameTo(dst);
            }
        });
    }

    /** {"list":[{"src_path","dst_path"[,"need_override"]}],"need_override"}: results hold succ, code, msg a pair. */
    public static void batchCopy(final JSONObject j, final int cbid) {
        // The top-level need_override is only a default, and a pair's own need_override wins; e.g.
        // top true with a pair false keeps that pair's existing destination and reports code 2.
        final boolean needOverride = j.optBoolean("need_override", false);
        batch(cbid, j.optJSONArray("list"), new Op() {
            public Object run(Object item) {
                JSONObject pair = (JSONObject) item;
                ResultInfo info = copyFileOrDir(pair.optString("src_path"), pair.optString("dst_path"),
                        pair.optBoolean("need_override", needOverride));
                JSONObject r = new JSONObject();
                JsonUtil.pubObject(r, "succ", info.succ);
                JsonUtil.pubObject(r, "code", info.code);
                JsonUtil.pubObject(r, "msg", info.msg);
                // The item result is a JSONObject, so batch reads its succ field to decide the
                // overall succ.
                return r;
            }
        });
    }

    /** {"paths":[...]}: deletes each file or directory. */
    public static void batchRemove(final JSONObject j, final int cbid) {
        batch(cbid, j.optJSONArray("paths"), new Op() {
            public Object run(Object path) {
                // FileUtils.delete answers false for a path that doesn't exist, so removing an
                // absent path makes the batch's succ false.
                return FileUtils.delete(String.valueOf(path));
            }
        });
    }

    /** {"paths":[...]}: md5 of each, null for a file that can't be read. */
    public static void batchMd5(final JSONObject j, final int cbid) {
        batch(cbid, j.optJSONArray("paths"), new Op() {
            public Object run(Object path) {
                String md5 = md5(new File(String.valueOf(path)));
                // JSONObject.NULL keeps a slot for an unreadable file, so results stay aligned
                // with paths, and batch counts it as a failure.
                return md5 != null ? md5 : JSONObject.NULL;
            }
        });
    }

    /** {"paths":[...]}: exists, is_dir, size and mtime of each. */
    public static void batchInfo(final JSONObject j, final int cbid) {
        batch(cbid, j.optJSONArray("paths"), new Op() {
            public Object run(Object path) {
                // No name is passed, so these entries have no "name" key; results follow the order
                // of paths.
                return info(new File(String.valueOf(path)), null);
            }
        });
    }

    /** {"path"[,"recursive"]}: the entries under the directory, names relative to it. */
    public static void listDirectory(final JSONObject j, final int cbid) {
        EjoyUtils.runIo(new Runnable() {
            public void run() {
                File dir = new File(j.optString("path"));
                JSONArray files = new JSONArray();
                // A path that is missing or names a plain file yields succ false with an empty
                // files array.
                if (dir.isDirectory()) {
                    list(dir, "", j.optBoolean("recursive", false), files);
                }
                answer(cbid, dir.isDirectory(), "files", files);
            }
        });
    }

    /**
     * Depth-first: each entry is added before its children, and nested names join with "/", e.g.
     * "sub" and then "sub/a.txt".
     */
    private static void list(File dir, String prefix, boolean recursive, JSONArray out) {
        for (File f : dir.listFiles()) {
            out.put(info(f, prefix + f.getName()));
            if (recursive && f.isDirectory()) {
                list(f, prefix + f.getName() + "/", true, out);
            }
        }
    }

    /** {"path"}: the names under an assets directory of the APK. */
    public static void listAssetsDirectory(final Context ctx, final JSONObject j, final int cbid) {
        EjoyUtils.runIo(new Runnable() {
            public void run() {
                JSONArray files = new JSONArray();
                boolean succ = true;
                try {
                    // AssetManager.list throws before any name is added, so on failure files is
                    // empty and succ is false.
                    for (String name : ctx.getAssets().list(j.optString("path"))) {
                        files.put(name);
                    }
                } catch (IOException e) {
                    succ = false;
                }
                answer(cbid, succ, "files", files);
            }
        });
    }

    /**
     * For a missing path exists and is_dir are false and File reports size and mtime as 0; mtime
     * is in milliseconds since the epoch.
     */
    private static JSONObject info(File f, String name) {
        JSONObject r = new JSONObject();
        if (name != null) {
            JsonUtil.pubObject(r, "name", name);
        }
        JsonUtil.pubObject(r, "exists", f.exists());
        JsonUtil.pubObject(r, "is_dir", f.isDirectory());
        JsonUtil.pubObject(r, "size", f.length());
        JsonUtil.pubObject(r, "mtime", f.lastModified());
        return r;
    }

    /**
     * One item's work. Its return value goes into results as is; Boolean false, JSONObject.NULL or
     * a JSONObject with succ false mark a failure.
     */
    private interface Op {
        Object run(Object item);
    }

    /** Runs op on each item on the file thread; succ is true when no item answered false or failed. */
    private static void batch(final int cbid, final JSONArray items, final Op op) {
        EjoyUtils.runIo(new Runnable() {
            public void run() {
                JSONArray results = new JSONArray();
                boolean all = true;
                // A null or empty list runs nothing and answers succ true with empty results.
                for (int i = 0; items != null && i < items.length(); i++) {
                    Object r = op.run(items.opt(i));
                    // E.g. rename results [true, false, true] give succ false; a result that is
                    // neither a Boolean nor JSON, such as a string, never counts as a failure.
                    all &= !Boolean.FALSE.equals(r) && r != JSONObject.NULL
                            && !(r instanceof JSONObject && Boolean.FALSE.equals(((JSONObject) r).opt("succ")));
                    results.put(r);
                }
                answer(cbid, all, "results", results);
            }
        });
    }

    /**
     * All asynchronous answers share this shape, {"succ": bool, key: value}, routed back to Lua by
     * cbid.
     */
    private static void answer(int cbid, boolean succ, String key, Object value) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "succ", succ);
        JsonUtil.pubObject(result, key, value);
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }
}
