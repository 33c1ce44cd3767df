/*
 * Writes the SDK's log lines to timestamped files in an "ejoylog" directory under the app's files
 * dir, and answers Lua with the current file and the list of files. init must run first, because
 * logFiles and newFile read the dir it sets. openLog opens the first file, write appends to it,
 * flush pushes buffered text to disk and scrollFileName switches to a new file. These share writer
 * and current under the class lock, and each new file prunes the oldest files down to maxFiles.
 */
package com.torbenix.ejoysdk.ejoylog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log (what LogUtil logs) written to files under files/ejoylog; the file in use can be
 * scrolled to a new one, and "max_files" of the config keeps only that many.
 */
public class EjoyLog {
    private static final String TAG = "EjoyLog";
    public static boolean ejoysdkDebuggable;
    private static File dir;
    private static File current;
    private static Writer writer;
    /**
     * How many log files to keep, counting the one in use; 0, the default, keeps them all.
     */
    private static int maxFiles;
    /**
     * Only write uses this, and write is synchronized, so one caller formats at a time.
     */
    private static final SimpleDateFormat LINE_TIME = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static void init(Context ctx) {
        ejoysdkDebuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        dir = new File(ctx.getFilesDir(), "ejoylog");
    }

    public static synchronized void openLog(JSONObject j) {
        // An absent "max_files" keeps the earlier limit; a file already open stays open, so a
        // second call only changes the limit.
        maxFiles = j.optInt("max_files", maxFiles);
        if (writer == null) {
            newFile();
        }
    }

    /** One line of the SDK's log (LogUtil's output), kept while a file is open. */
    public static synchronized void write(String level, String tag, String msg) {
        // Lines that come before openLog, or after a file failed to open, are dropped.
        if (writer == null) {
            return;
        }
        try {
            writer.write(LINE_TIME.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    public static void openLogWithConfig(int cbid, JSONObject j, byte[] chunk) {
        openLog(j);
        getCurrnetLogFile(cbid, j, chunk);
    }

    /** Answers {"succ":..,"path":..} with the file in use. */
    public static synchronized void getCurrnetLogFile(int cbid, JSONObject j, byte[] chunk) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "succ", current != null);
        JsonUtil.putString(result, "path", current != null ? current.getAbsolutePath() : "");
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }

    /** Answers {"files":[..]}, oldest first. */
    public static void getLogFiles(int cbid, JSONObject j, byte[] chunk) {
        JSONArray files = new JSONArray();
        for (File f : logFiles()) {
            files.put(f.getAbsolutePath());
        }
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "files", files);
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }

    private static File[] logFiles() {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory doesn't exist yet or can't be read, so callers
        // get an empty array instead.
        if (files == null) {
            return new File[0];
        }
        // Names carry a yyyyMMdd_HHmmss_SSS stamp, so sorting by path puts older files first; a
        // "_1" name sorts after its plain twin because '.' comes before '_'.
        Arrays.sort(files);
        return files;
    }

    public static synchronized void flush() {
        try {
            if (writer != null) {
                // FileWriter buffers, so lines can stay in memory until flush or close.
                writer.flush();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /** Closes the file in use and goes on in a new one. */
    public static synchronized void scrollFileName() {
        if (writer != null) {
            newFile();
        }
    }

    private static void newFile() {
        try {
            if (writer != null) {
                writer.close();
            }
            dir.mkdirs();
            String now = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            current = new File(dir, "ejoysdk_" + now + ".log");
            // Two files opened in the same millisecond would share a name, so a counter suffix
            // such as ejoysdk_<stamp>_1.log keeps them apart.
            for (int i = 1; current.exists(); i++) {
                current = new File(dir, "ejoysdk_" + now + "_" + i + ".log");
            }
            writer = new FileWriter(current, true);
            writer.write("# " + now + " " + Build.MANUFACTURER + " " + Build.MODEL + " pid " + android.os.Process.myPid() + "\n");
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
            // Cleared so that write drops lines and the next openLog tries again.
            writer = null;
            current = null;
            return;
        }
        // The new file already exists here, so it counts toward maxFiles: with maxFiles 3 and 5
        // files, i runs over 0 and 1 and the two oldest are deleted.
        File[] files = logFiles();
        for (int i = 0; maxFiles > 0 && i < files.length - maxFiles; i++) {
            files[i].delete();
        }
    }
}
