/*
 * Each public method runs one calendar-provider operation on the given Context's ContentResolver
 * and catches any exception. It answers Lua once through answer or fail, which share the ret
 * object, so fail adds "msg" to whatever is already in it. Lua times in seconds are multiplied by
 * 1000 into the provider's milliseconds on the way in and divided by 1000 on the way out.
 * eventValues builds the columns shared by add and update, query builds the selection shared by
 * both query calls, and calendarId picks or creates the calendar that new events go into.
 */
package com.torbenix.ejoysdk.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.torbenix.ejoysdk.LuaCall;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calendar events through the calendar provider. Times are seconds ("start_time", "end_time");
 * "remind_minutes" adds a reminder. Each call answers its cbid once with "succ".
 */
public class CalendarEventUtils {
    private static final String TAG = "CalendarEventUtils";

    public static void addCalendarEvent(Context ctx, int cbid, JSONObject j) {
        JSONObject ret = new JSONObject();
        try {
            ContentResolver cr = ctx.getContentResolver();
            ContentValues v = eventValues(j);
            // calendarId may insert a new local calendar first, when no writable visible one
            // exists.
            v.put(Events.CALENDAR_ID, calendarId(ctx));
            v.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // insert returns the new event's uri and parseId takes its trailing id; a null uri
            // from a refused insert throws here and is answered through fail.
            long eventId = ContentUris.parseId(cr.insert(Events.CONTENT_URI, v));
            // has() is used instead of a value test, so a reminder of 0 minutes (an alert at the
            // start time) is still added, and an absent key adds none.
            if (j.has("remind_minutes")) {
                ContentValues r = new ContentValues();
                r.put(Reminders.EVENT_ID, eventId);
                r.put(Reminders.MINUTES, j.optInt("remind_minutes"));
                r.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                cr.insert(Reminders.CONTENT_URI, r);
            }
            JsonUtil.pubObject(ret, "event_id", eventId);
            answer(cbid, ret, true);
        } catch (Exception e) {
            fail(cbid, ret, e);
        }
    }

    public static void deleteCalendarEvent(Context ctx, int cbid, JSONObject j) {
        JSONObject ret = new JSONObject();
        try {
            // The id is bound as a selection argument. An absent "event_id" becomes "", which
            // matches no row and is answered with succ false.
            int n = ctx.getContentResolver().delete(Events.CONTENT_URI, Events._ID + "=?", idArg(j));
            // succ is whether at least one row was deleted.
            answer(cbid, ret, n > 0);
        } catch (Exception e) {
            fail(cbid, ret, e);
        }
    }

    /** Sets the given "title", "description", "location", times of event "event_id". */
    public static void updateCalendarEvent(Context ctx, int cbid, JSONObject j) {
        JSONObject ret = new JSONObject();
        try {
            // Only the keys present in j are written, so the columns that aren't mentioned keep
            // their values.
            int n = ctx.getContentResolver().update(Events.CONTENT_URI, eventValues(j), Events._ID + "=?", idArg(j));
            answer(cbid, ret, n > 0);
        } catch (Exception e) {
            fail(cbid, ret, e);
        }
    }

    /** Events with the given "event_id" or "title", and starting within "start_time".."end_time" if given. */
    public static void queryCalendarEvent(Context ctx, int cbid, JSONObject j) {
        JSONObject ret = new JSONObject();
        try {
            JSONArray events = new JSONArray();
            Cursor c = query(ctx, j, new String[]{Events._ID, Events.TITLE, Events.DESCRIPTION,
                    Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND});
            while (c.moveToNext()) {
                JSONObject e = new JSONObject();
                // The indexes follow the projection order above; changing one needs the other.
                e.put("event_id", c.getLong(0));
                e.put("title", c.getString(1));
                e.put("description", c.getString(2));
                e.put("location", c.getString(3));
                // The provider stores milliseconds; integer division gives seconds again, e.g.
                // 1700000000123 becomes 1700000000.
                e.put("start_time", c.getLong(4) / 1000);
                e.put("end_time", c.getLong(5) / 1000);
                events.put(e);
            }
            c.close();
            JsonUtil.pubObject(ret, "events", events);
            answer(cbid, ret, true);
        } catch (Exception e) {
            fail(cbid, ret, e);
        }
    }

    /** The id of the first event matching "title" and "start_time", -1 if none. */
    public static void queryCalendarEventId(Context ctx, int cbid, JSONObject j) {
        JSONObject ret = new JSONObject();
        try {
            Cursor c = query(ctx, j, new String[]{Events._ID});
            // Rows come sorted by DTSTART, so the first one is the earliest-starting match; -1
            // marks no match and makes succ false.
            long id = c.moveToFirst() ? c.getLong(0) : -1;
            c.close();
            JsonUtil.pubObject(ret, "event_id", id);
            answer(cbid, ret, id != -1);
        } catch (Exception e) {
            fail(cbid, ret, e);
        }
    }

    private static Cursor query(Context ctx, JSONObject j, String[] projection) {
        // Soft-deleted rows (DELETED=1) are left out. Each key that is given adds an AND clause
        // with its value bound as an argument.
        StringBuilder sel = new StringBuilder(Events.DELETED + "=0");
        List<String> args = new ArrayList<>();
        if (j.has("event_id")) {
            sel.append(" AND " + Events._ID + "=?");
            args.add(j.optString("event_id"));
        }
        if (j.has("title")) {
            sel.append(" AND " + Events.TITLE + "=?");
            args.add(j.optString("title"));
        }
        if (j.has("start_time")) {
            sel.append(" AND " + Events.DTSTART + ">=?");
            // start_time and end_time both bound DTSTART, selecting events that start inside the
            // range. For example, 100 and 200 give DTSTART >= 100000 AND DTSTART <= 200000.
            args.add(String.valueOf(j.optLong("start_time") * 1000));
        }
        if (j.has("end_time")) {
            sel.append(" AND " + Events.DTSTART + "<=?");
            args.add(String.valueOf(j.optLong("end_time") * 1000));
        }
        return ctx.getContentResolver().query(Events.CONTENT_URI, projection, sel.toString(),
                args.toArray(new String[0]), Events.DTSTART);
    }

    private static ContentValues eventValues(JSONObject j) {
        ContentValues v = new ContentValues();
        // Only the keys that are present become columns, which lets update change part of an
        // event.
        if (j.has("title")) v.put(Events.TITLE, j.optString("title"));
        if (j.has("description")) v.put(Events.DESCRIPTION, j.optString("description"));
        if (j.has("location")) v.put(Events.EVENT_LOCATION, j.optString("location"));
        if (j.has("start_time")) v.put(Events.DTSTART, j.optLong("start_time") * 1000);
        if (j.has("end_time")) v.put(Events.DTEND, j.optLong("end_time") * 1000);
        return v;
    }

    /** The first writable calendar, or a new local one for the app. */
    private static long calendarId(Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        // A calendar counts as writable with CONTRIBUTOR access or higher and VISIBLE=1; the first
        // row the provider returns is used.
        Cursor c = cr.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                Calendars.CALENDAR_ACCESS_LEVEL + ">=? AND " + Calendars.VISIBLE + "=?",
                new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR), "1"}, null);
        // finally closes the cursor on the early return as well.
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        // Reached only when no writable calendar exists; the package name serves as account,
        // calendar and owner name.
        String name = ctx.getPackageName();
        // The provider lets only a sync adapter create calendars, so the uri marks the caller as
        // the sync adapter of a local account with this name.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, name)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        ContentValues v = new ContentValues();
        v.put(Calendars.ACCOUNT_NAME, name);
        v.put(Calendars.ACCOUNT_TYPE, android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL);
        v.put(Calendars.NAME, name);
        v.put(Calendars.CALENDAR_DISPLAY_NAME, ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString());
        v.put(Calendars.OWNER_ACCOUNT, name);
        // Owner access and VISIBLE=1 make this calendar match the query above, so later calls
        // reuse it instead of creating another.
        v.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        v.put(Calendars.VISIBLE, 1);
        v.put(Calendars.SYNC_EVENTS, 1);
        v.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        return ContentUris.parseId(cr.insert(uri, v));
    }

    private static String[] idArg(JSONObject j) {
        return new String[]{j.optString("event_id")};
    }

    private static void answer(int cbid, JSONObject ret, boolean succ) {
        JsonUtil.pubObject(ret, "succ", succ);
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    private static void fail(int cbid, JSONObject ret, Exception e) {
        // String.valueOf(e) gives the exception's class name and message; the same text is logged
        // and sent as "msg".
        LogUtil.e(TAG, String.valueOf(e));
        JsonUtil.putString(ret, "msg", String.valueOf(e));
        answer(cbid, ret, false);
    }
}
