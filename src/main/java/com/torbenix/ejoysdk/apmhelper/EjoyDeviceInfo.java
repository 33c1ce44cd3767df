/*
 * Answers Lua's memory and CPU queries through async callbacks. CPU figures come from pairs of
 * samples; the monitor task reposts itself on the main looper every interval and keeps the latest
 * and highest usage. getCpuData reuses the latest figure when the monitor has one; otherwise it
 * takes its own pair one interval apart. stopCpuMonitor resets the kept figures, so a later start
 * begins with no sample.
 */
package com.torbenix.ejoysdk.apmhelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.EjoySysinfo;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;

/**
 * Memory of the system and this process, and this process's CPU usage: its CPU time from
 * /proc/self/stat over the elapsed time of the same span, as a percent of all cores. The monitor
 * samples every second; a one-off query without it samples over one second.
 */
public class EjoyDeviceInfo {
    private static final String TAG = "EjoyDeviceInfo";
    private static final long INTERVAL = 1000;
    private static final EjoyDeviceInfo INSTANCE = new EjoyDeviceInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean monitorEnable;
    /**
     * Previous monitor sample; it is null until the first tick after a start, so that tick only
     * records a baseline.
     */
    private long[] lastSample;
    /**
     * -1 means nothing has been measured since the last start or stop; getCpuData checks this
     * before reusing the value.
     */
    private double lastUsage = -1;
    private double maxUsage;
    private final Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            long[] now = sample();
            if (lastSample != null) {
                lastUsage = usage(lastSample, now);
                maxUsage = Math.max(maxUsage, lastUsage);
            }
            lastSample = now;
            // Reposting keeps the task running until stopCpuMonitor removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static EjoyDeviceInfo getInstance() {
        return INSTANCE;
    }

    /** Answers system memory, this process's PSS and heaps, in bytes. */
    public void getMemoryInfo(int cbid) {
        Context ctx = EjoySDK.getInstance().getAppCtx();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        JSONObject json = EjoySysinfo.getMemory(ctx);
        Debug.MemoryInfo[] pss = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        // getTotalPss is in kilobytes, hence the 1024L factor: 2048 KB gives 2097152. When no info
        // comes back, -1 is answered.
        JsonUtil.pubObject(json, "pss", pss != null && pss.length > 0 && pss[0] != null ? pss[0].getTotalPss() * 1024L : -1);
        Runtime rt = Runtime.getRuntime();
        // Heap in use is the allocated Java heap minus its free part.
        JsonUtil.pubObject(json, "java_heap", rt.totalMemory() - rt.freeMemory());
        JsonUtil.pubObject(json, "java_heap_max", rt.maxMemory());
        JsonUtil.pubObject(json, "native_heap", Debug.getNativeHeapAllocatedSize());
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    /** Answers {"usage": percent, "max": highest seen by the monitor, "cores": n}. */
    public void getCpuData(final int cbid) {
        // With the monitor running and a measurement available, the answer is immediate;
        // otherwise, including just after a start, the caller waits one interval.
        if (monitorEnable && lastUsage >= 0) {
            answerCpu(cbid, lastUsage);
            return;
        }
        final long[] start = sample();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                answerCpu(cbid, usage(start, sample()));
            }
        }, INTERVAL);
    }

    private void answerCpu(int cbid, double usage) {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "usage", usage);
        // A one-off sample can exceed the recorded max, so the higher of the two is reported.
        JsonUtil.pubObject(json, "max", Math.max(maxUsage, usage));
        JsonUtil.pubObject(json, "cores", Runtime.getRuntime().availableProcessors());
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    public synchronized void startCpuMonitor() {
        if (!monitorEnable) {
            monitorEnable = true;
            // The stale sample is dropped so the first tick after a restart does not span the
            // stopped time.
            lastSample = null;
            handler.post(monitorTask);
        }
    }

    public synchronized void stopCpuMonitor() {
        monitorEnable = false;
        lastUsage = -1;
        maxUsage = 0;
        handler.removeCallbacks(monitorTask);
    }

    public boolean getMonitorEnable() {
        return monitorEnable;
    }

    /** {process CPU ms, elapsed ms}. */
    private static long[] sample() {
        return new long[]{processCpuMillis(), SystemClock.elapsedRealtime()};
    }

    private static double usage(long[] from, long[] to) {
        long wall = to[1] - from[1];
        // Zero elapsed time or an unreadable CPU time (-1) gives 0 rather than dividing by zero or
        // using -1 as a time.
        if (wall <= 0 || from[0] < 0 || to[0] < 0) {
            return 0;
        }
        // For example, 500 ms of CPU over 1000 ms on 4 cores gives 100*500/1000/4 = 12.5.
        return 100.0 * (to[0] - from[0]) / wall / Runtime.getRuntime().availableProcessors();
    }

    /** utime + stime of /proc/self/stat in ms, -1 when unreadable. */
    private static long processCpuMillis() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // The name in parentheses may hold spaces, so fields are counted after the last ')'
            // and its space. The process state is then field 0, which makes utime and stime fields
            // 11 and 12.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            long hz = Os.sysconf(OsConstants._SC_CLK_TCK);
            // Clock ticks become milliseconds: at 100 ticks per second, 250 ticks give 2500 ms.
            // 100 is used when sysconf gives no positive value.
            return ticks * 1000 / (hz > 0 ? hz : 100);
        } catch (Throwable e) {
            // Any failure, such as an unreadable file or an unexpected format, yields -1, which
            // usage treats as no data.
            LogUtil.e(TAG, "cpu time: " + e);
            return -1;
        }
    }
}
