/*
 * Checks, under Robolectric, that loading an interstitial ad through the SDK from the factory,
 * when no registered plugin serves that type, reports one error event to the listener and no ready
 * ad.
 */
package cn.ralvidor.ejoya.router.swtich;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.RecordingListener;
import cn.ralvidor.ejoya.properties.NGAInsertProperties;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NGASwitcherTest {

    @Test
    public void typeNoPluginSupportsGivesError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NGAInsertProperties properties = new NGAInsertProperties(activity, "app-1", "insert-1", null);
        RecordingListener listener = new RecordingListener();
        properties.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(properties);
        // The recording listener keeps events as strings in call order, so a list holding exactly
        // this entry means no ready or show event was recorded.
        assertEquals(Arrays.asList("error 8002 no plugin supports adType:INSERT"), listener.events);
    }
}
