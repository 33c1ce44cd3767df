/*
 * Checks the notification, badge, broadcast, calendar, recording and playback, QR code and sharing
 * calls made through LuaCall, against Robolectric shadows. Each test starts from a fresh activity
 * given to EjoySDK.init and a drained callback queue. The helpers idle the main looper after each
 * call, so posted work has run before the shadows or the queue are read. Async answers come back
 * as ASYNC_CALL entries with the callback id as their event. The calendar lifecycle test relies on
 * a content provider registered under the calendar authority, and the scan test on CameraApp fed
 * through its static scene field.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbenix.ejoysdk.utils.QRCodeUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import device.CalendarProvider;
import device.CameraApp;

/** Notifications, badge, broadcast, calendar, media, QR code and share calls through LuaCall. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private Activity act;

    /**
     * Runs before every test and drains whatever is already queued, so each test reads only its
     * own events.
     */
    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        EjoySDK.init(act);
        while (LuaCall.tick() != null) ;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the queue without idling, for answers the caller has already let the looper produce.
     * It requires an ASYNC_CALL for this callback id.
     */
    private static JSONObject answer(int cbid) throws Exception {
        EjoySDK.LuaCallbackAction a = LuaCall.tick();
        assertEquals("ASYNC_CALL", a.eventName);
        assertEquals(cbid, a.event);
        return new JSONObject(a.json);
    }

    private static JSONObject async(String type, int cbid, String json) throws Exception {
        LuaCall.async_call(type, cbid, json, null);
        idle();
        return answer(cbid);
    }

    private static void invoke(String type, String json) {
        LuaCall.invoke(type, json, null);
        idle();
    }

    /**
     * Finds the active notification with this id, or returns null when none is showing.
     */
    private Notification shown(int id) {
        for (android.service.notification.StatusBarNotification n : shadowOf(act.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    @Test
    public void localNotificationShowsNowOrByAlarmAndTapReachesLua() throws Exception {
        // Without a delay, the notification shows at once with its title. A delay of 60 only
        // schedules an alarm, and firing that alarm and idling then shows the notification.
        assertEquals("{\"succ\":true}", LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"id\":3,\"title\":\"Energy\",\"content\":\"full\",\"data\":\"d3\"}", null));
        assertEquals("Energy", shown(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"id\":4,\"title\":\"Later\",\"delay\":60}", null);
        assertNull(shown(4));
        org.robolectric.shadows.ShadowAlarmManager am = shadowOf(act.getSystemService(AlarmManager.class));
        am.fireAlarm(am.peekNextScheduledAlarm());
        idle();
        assertEquals("Later", shown(4).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Removing id 5 cancels its pending alarm, and removing id 4 clears the one already shown,
        // so no alarm is left.
        LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"id\":5,\"delay\":60}", null);
        invoke("REMOVE_LOCAL_NOTIFICATION", "{\"id\":5}");
        invoke("REMOVE_LOCAL_NOTIFICATION", "{\"id\":4}");
        assertNull(am.peekNextScheduledAlarm());
        assertNull(shown(4));
        // the tap opens the game with the data, handed to Lua when its init is done
        act.setIntent(shadowOf(shown(3).contentIntent).getSavedIntent());
        invoke("LOCAL_NOTIFICATION_INIT", "{}");
        // Init queues a LOCAL_NOTIFICATION event whose data is the d3 given with id 3.
        EjoySDK.LuaCallbackAction a = LuaCall.tick();
        assertEquals("LOCAL_NOTIFICATION", a.eventName);
        assertEquals("d3", new JSONObject(a.json).getString("data"));
    }

    @Test
    public void progressNotificationUpdatesAndStops() throws Exception {
        // Updating id 7 to 60 keeps its title. An update for id 9, which was never added, answers
        // succ false.
        LuaCall.sync_call("ADD_LOCAL_PROGRESS_NOTIFICATION", "{\"id\":7,\"title\":\"Download\",\"progress\":10}", null);
        assertEquals("{\"succ\":true}", LuaCall.sync_call("UPDATE_LOCAL_PROGRESS_NOTIFICATION", "{\"id\":7,\"progress\":60}", null));
        assertEquals(60, shown(7).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Download", shown(7).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("{\"succ\":false}", LuaCall.sync_call("UPDATE_LOCAL_PROGRESS_NOTIFICATION", "{\"id\":9}", null));
        // Passive mode stores the presenter info for id 8 without showing it, and the first update
        // shows it with its progress. STOP_FOREGROUND_SERVICE with an id removes only that
        // notification, and without an id it removes id 7 too.
        LuaCall.sync_call("SETUP_PASSIVE_MODE_PROGRESS_NOTI_PRESENTER_INFO", "{\"id\":8,\"title\":\"Patch\"}", null);
        assertNull(shown(8));
        LuaCall.sync_call("UPDATE_LOCAL_PROGRESS_NOTIFICATION", "{\"id\":8,\"progress\":5}", null);
        assertEquals(5, shown(8).extras.getInt(Notification.EXTRA_PROGRESS));
        invoke("STOP_FOREGROUND_SERVICE", "{\"id\":8}");
        assertNull(shown(8));
        assertNotNull(shown(7));
        invoke("STOP_FOREGROUND_SERVICE", "{}");
        assertNull(shown(7));
    }

    @Test
    public void badgeTotalAndBroadcast() {
        // The badge count sums the whole tree: 1 + 2 + 4 = 7, where the child with no count of its
        // own adds only its children's. The badge goes out as the first broadcast, and the
        // SEND_BROADCAST intent, with its string extras, is the second.
        invoke("UPDATE_BADGE_CONFIG", "{\"count\":1,\"children\":[{\"count\":2},{\"children\":[{\"count\":4}]}]}");
        Intent badge = shadowOf(act.getApplication()).getBroadcastIntents().get(0);
        assertEquals(7, badge.getIntExtra("badge_count", 0));
        invoke("SEND_BROADCAST", "{\"action\":\"game.GIFT\",\"extras\":{\"k\":\"v\"}}");
        Intent sent = shadowOf(act.getApplication()).getBroadcastIntents().get(1);
        assertEquals("game.GIFT", sent.getAction());
        assertEquals("v", sent.getStringExtra("k"));
    }

    @Test
    public void calendarEventLifecycle() throws Exception {
        // Registers CalendarProvider under CalendarContract.AUTHORITY so the calendar calls reach
        // it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        JSONObject add = async("CALENDAR_ADD_EVENT", 1, "{\"title\":\"Raid\",\"start_time\":1000,\"end_time\":2000,\"remind_minutes\":5}");
        assertTrue(add.getBoolean("succ"));
        long id = add.getLong("event_id");
        // The id is found again by title and start time. A title holding a quote and SQL syntax
        // answers -1, so it matches nothing instead of every event.
        assertEquals(id, async("CALENDAR_QUERY_EVENT_ID", 2, "{\"title\":\"Raid\",\"start_time\":1000}").getLong("event_id"));
        assertEquals(-1, async("CALENDAR_QUERY_EVENT_ID", 3, "{\"title\":\"Raid' OR 1=1 --\"}").getLong("event_id"));
        // Updating only the title keeps end_time at 2000. Deleting succeeds once, while a second
        // delete and an update of the deleted id both answer succ false.
        assertTrue(async("CALENDAR_UPDATE_EVENT", 4, "{\"event_id\":" + id + ",\"title\":\"Boss\"}").getBoolean("succ"));
        JSONObject ev = async("CALENDAR_QUERY_EVENT", 5, "{\"event_id\":" + id + "}").getJSONArray("events").getJSONObject(0);
        assertEquals("Boss", ev.getString("title"));
        assertEquals(2000, ev.getLong("end_time"));
        assertTrue(async("CALENDAR_DEL_EVENT", 6, "{\"event_id\":" + id + "}").getBoolean("succ"));
        assertFalse(async("CALENDAR_DEL_EVENT", 7, "{\"event_id\":" + id + "}").getBoolean("succ"));
        assertFalse(async("CALENDAR_UPDATE_EVENT", 8, "{\"event_id\":" + id + "}").getBoolean("succ"));
    }

    @Test
    public void calendarWithoutProviderFails() throws Exception {
        // With no calendar provider registered, the add fails with succ false and a msg.
        JSONObject r = async("CALENDAR_ADD_EVENT", 1, "{\"title\":\"Raid\"}");
        assertFalse(r.getBoolean("succ"));
        assertTrue(r.has("msg"));
    }

    @Test
    public void recordAndPlay() throws Exception {
        // Recordings land in the directory that MEDIA_RECORD_DIR names. Duration is the clock time
        // between start and stop, here 2 s = 2000 ms, and a stop with nothing recording answers
        // succ false.
        String dir = LuaCall.sync_call("MEDIA_RECORD_DIR", "{}", null);
        JSONObject rec = async("MEDIA_START_RECORD", 1, "{\"name\":\"v.aac\"}");
        assertEquals(dir + "/v.aac", rec.getString("path"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, async("MEDIA_STOP_RECORD", 2, "{}").getLong("duration"));
        assertFalse(async("MEDIA_STOP_RECORD", 3, "{}").getBoolean("succ"));

        // The shadow player is told that v.aac lasts 1000 ms with no prepare delay. The play
        // answer waits for completion, so nothing is queued after the first idle, and completed
        // true arrives once a second has passed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/v.aac"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        LuaCall.async_call("MEDIA_START_PLAY", 4, "{\"path\":\"" + dir + "/v.aac\"}", null);
        idle();
        assertNull(LuaCall.tick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(answer(4).getBoolean("completed"));
        // stopped before its end: the play answers once, not completed, then the stop
        LuaCall.async_call("MEDIA_START_PLAY", 5, "{\"path\":\"" + dir + "/v.aac\"}", null);
        LuaCall.async_call("MEDIA_STOP_PLAY", 6, "{}", null);
        idle();
        assertFalse(answer(5).getBoolean("completed"));
        assertTrue(answer(6).getBoolean("succ"));
        // A file with no media info registered answers succ false.
        assertFalse(async("MEDIA_START_PLAY", 7, "{\"path\":\"" + dir + "/none.aac\"}").getBoolean("succ"));
    }

    @Test
    public void showQRCodeAndScanIt() throws Exception {
        // The dialog's content holds a single image whose bitmap decodes back to the given
        // content.
        invoke("SHOW_QRCODE", "{\"content\":\"https://example.org/invite?c=42\",\"size\":300}");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView v = (ImageView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/invite?c=42", QRCodeUtil.decode(((BitmapDrawable) v.getDrawable()).getBitmap()));

        // Runs the scan once with a QR code in the camera scene and once with none. The request
        // intent starts CameraApp, and its result code and intent are handed back as the activity
        // result. A found code answers succ with the code as result; no code answers succ false
        // with msg "cancel".
        for (String seen : new String[]{"hello qr", null}) {
            LuaCall.async_call("QRCODE_SCAN", 9, "{}", null);
            idle();
            ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
            CameraApp.scene = seen != null ? QRCodeUtil.createQRCode(seen, 200) : null;
            Activity cam = Robolectric.buildActivity(CameraApp.class, new Intent(req.intent)).setup().get();
            shadowOf(act).receiveResult(req.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
            idle();
            JSONObject r = answer(9);
            assertEquals(seen != null, r.getBoolean("succ"));
            assertEquals(seen != null ? seen : "cancel", r.getString(seen != null ? "result" : "msg"));
        }
    }

    @Test
    public void shareToSystemAndToApp() throws Exception {
        // System share opens a chooser that wraps the text intent.
        assertTrue(async("SHARE_TO_SYSTEM", 1, "{\"text\":\"join me\",\"title\":\"Share\"}").getBoolean("succ"));
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Sharing to a package fails while that package has no activity for a plain-text
        // ACTION_SEND. Once one is registered with that filter, sharing succeeds and the started
        // intent is bound to that package.
        JSONObject r = async("SHARE_TO_APP", 2, "{\"text\":\"hi\",\"package\":\"com.chat\"}");
        assertFalse(r.getBoolean("succ"));
        ComponentName chat = new ComponentName("com.chat", "com.chat.Share");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(chat, f);
        assertTrue(async("SHARE_TO_APP", 3, "{\"text\":\"hi\",\"package\":\"com.chat\"}").getBoolean("succ"));
        assertEquals("com.chat", shadowOf(act).getNextStartedActivity().getPackage());
    }
}
