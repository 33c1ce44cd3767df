/*
 * Posts local notifications through one channel, either at once or after "delay" seconds. A
 * delayed one goes through an AlarmManager alarm whose broadcast reaches the receiver registered
 * in keep. Progress notifications keep their JSON in the progress map by id, so partial updates
 * can be merged and redrawn. keep must run before anything that reads appCtx or launcher, which
 * includes alarmIntent, manager and builder. A tap starts the recorded launcher Activity with the
 * notification's data as an extra, which onLuaInitFinish forwards to Lua.
 */
package com.torbenix.ejoysdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Local notifications. A timed one ("delay" seconds) is an AlarmManager alarm whose broadcast posts
 * it; progress ones are ongoing and updated in place by id. A tap opens the game with the
 * notification's "data", which goes to Lua once Lua's init has finished.
 */
public class LocalNotificationManager {
    private static final String CHANNEL = "ejoysdk_local";
    private static final String EXTRA_DATA = "ejoysdk_notification_data";
    private static Context appCtx;
    /**
     * Class name of the last Activity passed to keep; builder opens it on tap.
     */
    private static String launcher;
    /** progress notifications by id: what they show */
    private static final Map<Integer, JSONObject> progress = new HashMap<>();

    public static JSONObject addLocalNotification(Context ctx, JSONObject j) {
        keep(ctx);
        int id = j.optInt("id");
        long delay = j.optLong("delay");
        if (delay <= 0) {
            notify(id, builder(id, j.optString("title"), j.optString("content"), j.optString("data")));
        } else {
            Intent alarm = alarmIntent().putExtra("id", id).putExtra("title", j.optString("title"))
                    .putExtra("content", j.optString("content")).putExtra("data", j.optString("data"));
            // The request code is the id and FLAG_UPDATE_CURRENT replaces the extras, so adding
            // the same id again reschedules that one alarm with the new text.
            PendingIntent pi = PendingIntent.getBroadcast(appCtx, id, alarm,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Uses the wall clock: a "delay" of 60 fires at now plus 60000 ms.
            appCtx.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + delay * 1000, pi);
        }
        return result(true);
    }

    /** Cancels the pending alarm and the shown notification of "id". */
    public static void removeLocalNotification(Context ctx, JSONObject j) {
        keep(ctx);
        int id = j.optInt("id");
        // PendingIntents are matched by action and package here, not by extras, so the bare
        // alarmIntent finds the alarm for this id; FLAG_NO_CREATE gives null when none is pending.
        PendingIntent pi = PendingIntent.getBroadcast(appCtx, id, alarmIntent(),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            appCtx.getSystemService(AlarmManager.class).cancel(pi);
            pi.cancel();
        }
        manager().cancel(id);
    }

    /** Ends the ongoing progress notification of "id", or all of them when "id" is absent. */
    public static void stopForeground(Context ctx, JSONObject j) {
        keep(ctx);
        Iterator<Integer> it = progress.keySet().iterator();
        while (it.hasNext()) {
            int id = it.next();
            // With no "id", every progress notification is cancelled; removing through the
            // iterator keeps the loop valid while entries go.
            if (!j.has("id") || j.optInt("id") == id) {
                manager().cancel(id);
                it.remove();
            }
        }
    }

    /** Lua is ready: hands it the data of the notification that opened the game, if any. */
    public static void onLuaInitFinish() {
        Intent intent = EjoySDK.getInstance().getCtx().getIntent();
        String data = intent != null ? intent.getStringExtra(EXTRA_DATA) : null;
        if (data != null) {
            // Removed so that a later call with the same Intent doesn't send the data again.
            intent.removeExtra(EXTRA_DATA);
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "data", data);
            LuaCall.sendEventToLua("LOCAL_NOTIFICATION", 1, json, null);
        }
    }

    /** Shows (or replaces) progress notification "id" with "title", "content", "progress" of "max". */
    public static JSONObject addOrUpdateProgressBarNotification(Context ctx, JSONObject j) {
        keep(ctx);
        // The stored object is j itself, and it becomes the base for later partial updates.
        progress.put(j.optInt("id"), j);
        return showProgress(j);
    }

    /** Updates the given keys ("progress", "max", "content"...) of a known progress notification. */
    public static JSONObject postUpdateProgressBarNotification(JSONObject j) {
        JSONObject info = progress.get(j.optInt("id"));
        // Only ids that were added or set up, and not stopped, are known.
        if (info == null) {
            return result(false);
        }
        // Each given key overwrites the stored one: stored {"id":7,"max":100,"progress":10} merged
        // with {"id":7,"progress":40} shows 40 of 100.
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            String key = it.next();
            JsonUtil.pubObject(info, key, j.opt(key));
        }
        return showProgress(info);
    }

    /** Passive mode: the native side presents the notification, it shows on the first update. */
    public static JSONObject setupPassiveModeNotificationPresenterInfo(Context ctx, JSONObject j) {
        keep(ctx);
        // Stored without showing anything; the first postUpdateProgressBarNotification shows it.
        progress.put(j.optInt("id"), j);
        return result(true);
    }

    private static JSONObject showProgress(JSONObject info) {
        int id = info.optInt("id");
        notify(id, builder(id, info.optString("title"), info.optString("content"), info.optString("data"))
                .setProgress(info.optInt("max", 100), info.optInt("progress"), info.optBoolean("indeterminate"))
                .setOngoing(true).setOnlyAlertOnce(true).setAutoCancel(false));
        return result(true);
    }

    private static void keep(Context ctx) {
        if (ctx instanceof Activity) {
            launcher = ctx.getClass().getName();
        }
        // Registers the alarm receiver once per application context; later calls with the same one
        // skip this.
        if (appCtx != ctx.getApplicationContext()) {
            appCtx = ctx.getApplicationContext();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int id = intent.getIntExtra("id", 0);
                    LocalNotificationManager.notify(id, builder(id, intent.getStringExtra("title"),
                            intent.getStringExtra("content"), intent.getStringExtra("data")));
                }
            };
            // The alarm intent names this package, so the receiver need not be exported.
            appCtx.registerReceiver(receiver, new IntentFilter(alarmIntent().getAction()), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    private static Intent alarmIntent() {
        return new Intent(appCtx.getPackageName() + ".ejoysdk.LOCAL_NOTIFICATION").setPackage(appCtx.getPackageName());
    }

    private static NotificationManager manager() {
        return appCtx.getSystemService(NotificationManager.class);
    }

    private static Notification.Builder builder(int id, String title, String content, String data) {
        // Creating a channel that already exists only refreshes its name, so this can run before
        // every notification.
        manager().createNotificationChannel(new NotificationChannel(CHANNEL,
                appCtx.getApplicationInfo().loadLabel(appCtx.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        // The per-id request code with FLAG_UPDATE_CURRENT gives each notification its own tap
        // data; SINGLE_TOP reuses the Activity when it is already on top.
        Intent open = new Intent().setClassName(appCtx, launcher).putExtra(EXTRA_DATA, data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Apps without an icon fall back to the platform's default app icon.
        int icon = appCtx.getApplicationInfo().icon;
        return new Notification.Builder(appCtx, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(content).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(appCtx, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private static void notify(int id, Notification.Builder b) {
        manager().notify(id, b.build());
    }

    private static JSONObject result(boolean succ) {
        JSONObject ret = new JSONObject();
        JsonUtil.pubObject(ret, "succ", succ);
        return ret;
    }
}
