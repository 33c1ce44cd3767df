/*
 * Loads rewarded video ads through NGASDKFactory with a RecordingListener and checks three things:
 * the order of the callbacks, the AdStat log line written for each one, and the error codes for a
 * second show, a failed slot load and plugin init failures. The last test drives HuaweiAdPlugin
 * directly, feeding four requests in a row to one plugin instance to show that a failed init is
 * attempted again on the next request.
 */
package cn.ralvidor.ejoya.plugin.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.RecordingListener;
import cn.ralvidor.ejoya.properties.NGAVideoController;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiAdPluginTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecordingListener load(String appId, String slotId) {
        NGAVideoProperties properties = new NGAVideoProperties(activity, appId, slotId);
        RecordingListener listener = new RecordingListener();
        properties.setListener(listener);
        // loadAd reports synchronously, so by the time it returns the listener already holds ready
        // or an error.
        NGASDKFactory.getNGASDK().loadAd(properties);
        return listener;
    }

    @Test
    public void rewardedVideoLoadsAndShowsThroughRouter() {
        RecordingListener listener = load("app-1", "slot-1");
        assertEquals(Arrays.asList("ready"), listener.events);
        NGAVideoController controller = (NGAVideoController) listener.controller;
        controller.showAd(null);
        // One showAd produces show, playSuccess, an unskipped completion and close, in that order.
        assertEquals(Arrays.asList("ready", "show", "playSuccess", "complete false", "close"), listener.events);
        List<String> stats = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStat")) {
            // Each AdStat line starts with the stat name, followed by the VIDEO type, the slot id
            // and a non-null impression value.
            assertTrue(item.msg, item.msg.contains("VIDEO pos=slot-1 imp=") && !item.msg.contains("imp=null"));
            stats.add(item.msg.substring(0, item.msg.indexOf(' ')));
        }
        assertEquals(Arrays.asList("AdShow", "AdPlaySuccess", "AdPlayComplete", "AdClose"), stats);

        // the ad shows once: a second show fails
        controller.showAd(null);
        // Index 5 is the first event after the five recorded by the first load and show.
        assertEquals("error 8902 2", listener.events.get(5));
    }

    @Test
    public void slotThatFailsToLoadGives8902() {
        // A slot that cannot load fails during load with code 8902 and the load error text.
        assertEquals(Arrays.asList("error 8902 ErrorCode: 1"), load("app-1", "").events);
    }

    @Test
    public void initNeedsMediaIdAndReportsHiAdThrows() throws Exception {
        HuaweiAdPlugin plugin = new HuaweiAdPlugin();
        plugin.onCreate(RuntimeEnvironment.getApplication());
        RecordingListener listener = new RecordingListener();
        // Four requests on one plugin: the first lacks an app id, the next two use activities
        // whose getApplicationContext throws with and without a message, and the last is a good
        // request.
        Activity[] activities = {
                activity,
                new Activity() {
                    @Override
                    public Context getApplicationContext() {
                        throw new IllegalStateException();
                    }
                },
                new Activity() {
                    @Override
                    public Context getApplicationContext() {
                        throw new IllegalStateException("no context");
                    }
                },
                activity};
        String[] appIds = {"", "app-1", "app-1", "app-1"};
        for (int i = 0; i < 4; i++) {
            NGAVideoProperties properties = new NGAVideoProperties(activities[i], appIds[i], "slot-1");
            properties.setListener(listener);
            plugin.generateAd(properties, NGAPropertiesExtra.AdType.VIDEO);
        }
        // failed inits are retried; the last one succeeds
        assertEquals(Arrays.asList("error 8117 app key id is missing",
                "error 8301 java.lang.IllegalStateException", "error 8301 no context", "ready"), listener.events);
    }
}
