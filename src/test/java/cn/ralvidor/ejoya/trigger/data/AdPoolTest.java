/*
 * Loads a rewarded video through the router, puts its controller in the shared ad pool under one
 * position, and checks that the pool answers readiness and showing per position. The same
 * controller object is cast to the insert, general and video controller interfaces, and the
 * recorded listener events show which calls actually fired.
 */
package cn.ralvidor.ejoya.trigger.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.RecordingListener;
import cn.ralvidor.ejoya.base.properties.GeneralController;
import cn.ralvidor.ejoya.properties.NGAInsertController;
import cn.ralvidor.ejoya.properties.NGAVideoController;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPoolTest {

    @Test
    public void pooledSwitcherControllersShowPerPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NGAVideoProperties properties = new NGAVideoProperties(activity, "app-1", "slot-1");
        RecordingListener listener = new RecordingListener();
        properties.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(properties);
        AdPool pool = AdPool.getInstance();
        pool.put("pool-a", listener.controller);

        // the router's controller answers every controller interface
        ((NGAInsertController) listener.controller).cancelAd();
        ((GeneralController) listener.controller).showAd(Collections.<String, String>emptyMap());
        assertTrue(((NGAVideoController) listener.controller).hasCacheAd());
        // The cancelAd and empty-map showAd calls added no events, so only the load's ready event
        // is present.
        assertEquals(Arrays.asList("ready"), listener.events);

        // An unknown position is not ready, and showing it leaves the event list untouched, as the
        // next check proves.
        assertFalse(pool.isReady("pool-b"));
        pool.showAd("pool-b");
        assertTrue(pool.isReady("pool-a"));
        pool.showAd("pool-a");
        // Only the pooled position's show adds events, running the video sequence once from show
        // to close.
        assertEquals(Arrays.asList("ready", "show", "playSuccess", "complete false", "close"), listener.events);
        // now empty, like an unknown position
        assertFalse(pool.isReady("pool-a"));
        // After its show the position yields no controller, the same as a position never filled.
        assertNull(pool.getAdController("pool-a"));
        assertNull(pool.getAdController("pool-b"));
    }
}
