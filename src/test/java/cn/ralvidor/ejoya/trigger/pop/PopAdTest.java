/*
 * Drives the pop-up ad triggers with a time trigger on Robolectric's main looper and checks what
 * they show. The interstitial and splash pops show rewarded videos that the test pools beforehand
 * under their position, and their progress is read from the PopAdListener log tag. The banner pop
 * asks a fake banner plugin, added once to the plugin manager, for ads placed into a container,
 * and the test counts its requests under container visibility and the ad-type monitor. Each tick
 * advances the main looper clock by one second between checks.
 */
package cn.ralvidor.ejoya.trigger.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.plugin.AbstractAdPlugin;
import cn.ralvidor.ejoya.plugin.PluginManager;
import cn.ralvidor.ejoya.plugin.stat.EventHelper;
import cn.ralvidor.ejoya.properties.NGABannerController;
import cn.ralvidor.ejoya.properties.NGABannerProperties;
import cn.ralvidor.ejoya.properties.NGAProperties;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;
import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra.AdType;
import cn.ralvidor.ejoya.router.SdkManager;
import cn.ralvidor.ejoya.router.dsp.AdTypeMonitor;
import cn.ralvidor.ejoya.trigger.TimeTrigger;
import cn.ralvidor.ejoya.trigger.base.TriggerAdConfig;
import cn.ralvidor.ejoya.trigger.data.AdPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PopAdTest {

    /** A banner network: each ad is a text view put into the request's container. */
    static class BannerPlugin extends AbstractAdPlugin {
        /**
         * Counts generateAd calls; the banner test compares it with a value read before it starts,
         * because the plugin is static and keeps counting across tests.
         */
        int requests;
        /**
         * Container of the latest request, kept so the test can read its visibility and children.
         */
        ViewGroup container;
        /**
         * Controller of the latest request; calling closeAd on it reports a close through
         * EventHelper.
         */
        NGAdController last;

        @Override
        public void onCreate(Application application) {
            addSupportAdType(AdType.BANNER);
        }

        @Override
        public void generateAd(final NGAProperties properties, AdType adType) {
            // The request number is captured before the controller is built, so each view's text
            // names the request that made it: the second request's view reads ad 2.
            final int n = ++requests;
            container = ((NGABannerProperties) properties).getContainer();
            last = new NGABannerController() {
                @Override
                public void showAd(JSONObject jsonObject) {
                    TextView view = new TextView(properties.getActivity());
                    view.setText("ad " + n);
                    container.addView(view);
                    EventHelper.onShow(properties);
                }

                @Override
                public void closeAd() {
                    EventHelper.onAdClosed(properties);
                }
            };
            // The controller is handed to the listener inside generateAd itself, so the request is
            // ready before this method returns.
            properties.getListener().onReadyAd(last);
        }
    }

    /**
     * A single static instance lives across test methods; sAdded keeps it from being added to the
     * plugin manager twice.
     */
    private static final BannerPlugin BANNERS = new BannerPlugin();
    private static boolean sAdded;

    /**
     * A fresh activity for each test instance, used as the ad context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Collects the message text of every log entry under the PopAdListener tag, in logging order,
     * for comparison with expected lines.
     */
    private static List<String> popLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PopAdListener")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Fills the position, ad type value and frequency limit of a trigger config and returns it
     * typed as passed, so a PopAdConfig stays a PopAdConfig for the banner test.
     */
    private static <T extends TriggerAdConfig> T config(T config, String posId, AdType adType, int limit) {
        config.adConfig.posId = posId;
        config.adConfig.adType = adType.value();
        config.frequencyConfig.limit = limit;
        return config;
    }

    /** The caller pools a rewarded video loaded through the router for a pop position. */
    private void poolVideo(final String posId, AdType popType) {
        NGAVideoProperties video = new NGAVideoProperties(activity, "app-1", "slot-1");
        // Only the ready callback is overridden, so the loaded controller is stored in the pool
        // under the pop position instead of being shown at once.
        video.setListener(new PopAdListener(popType.value()) {
            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                AdPool.getInstance().put(posId, controller);
            }
        });
        NGASDKFactory.getNGASDK().loadAd(video);
    }

    @Test
    public void popInsertAndSplashShowPooledAdsUntilLimit() {
        // The insert position is filled before the triggers start, so the first tick finds a
        // pooled ad.
        poolVideo("pop-insert", AdType.INSERT);
        PopInsertAd insert = new PopInsertAd();
        // Both pops get a limit of 1, and each reports canStop after one shown ad.
        insert.start(config(new TriggerAdConfig(), "pop-insert", AdType.INSERT, 1));
        PopSplashAd splash = new PopSplashAd();
        splash.start(config(new TriggerAdConfig(), "pop-splash", AdType.WELCOME, 1));
        TimeTrigger trigger = new TimeTrigger(1000);
        trigger.addObserver(insert);
        trigger.addObserver(splash);
        // Nothing has shown yet, so the insert pop cannot stop before the first tick.
        assertFalse(insert.canStop());

        tick();
        assertTrue(insert.canStop());
        // Showing took the ad out of the pool.
        assertFalse(AdPool.getInstance().isReady("pop-insert"));
        // no plugin serves a splash: its request fails, and a pooled ad is shown on the next tick
        assertFalse(splash.canStop());
        // Pooled only now, after the splash request has already failed on the first tick.
        poolVideo("pop-splash", AdType.WELCOME);
        tick();
        assertTrue(splash.canStop());
        // both have left the trigger
        tick();
        // The log holds the insert's show and close, then the splash's failed request followed by
        // its show and close on the next tick; the extra tick added nothing.
        assertEquals(List.of("pop ad 2 shown", "pop ad 2 closed",
                "pop ad 3 error 8002: no plugin supports adType:WELCOME", "pop ad 3 shown", "pop ad 3 closed"), popLog());
    }

    @Test
    public void popBannerRequestsIntoContainerKeepingNewestView() {
        // The SDK is initialised before the plugin is added, and the run starts from the plugin's
        // current request count because the static plugin may already have served earlier tests.
        SdkManager.getInstance().init(activity, "app-1");
        if (!sAdded) {
            PluginManager.getInstance().addPlugin(BANNERS);
            sAdded = true;
        }
        PopBannerAd banner = new PopBannerAd();
        // With a limit of 2, canStop turns true only after the second request below.
        banner.start(config(new PopAdConfig(), "pop-banner", AdType.BANNER, 2));
        new TimeTrigger(1000).addObserver(banner);
        int requests = BANNERS.requests;

        tick();
        // First tick: one request, and the added view makes the container shown.
        assertEquals(requests + 1, BANNERS.requests);
        assertTrue(BANNERS.container.isShown());
        // no new request while the container shows
        tick();
        assertEquals(requests + 1, BANNERS.requests);

        BANNERS.last.closeAd();
        // Closing the ad hides the container, after which the pop may request again.
        assertEquals(View.GONE, BANNERS.container.getVisibility());
        // a showing welcome or video ad holds the banner back, others don't
        AdTypeMonitor.getInstance().setAdTypeStatus(AdType.WELCOME, 1);
        tick();
        // While a welcome ad is marked showing, the tick makes no request.
        assertEquals(requests + 1, BANNERS.requests);
        AdTypeMonitor.getInstance().setAdTypeStatus(AdType.WELCOME, 0);
        AdTypeMonitor.getInstance().setAdTypeStatus(AdType.INSERT, 1);
        tick();
        AdTypeMonitor.getInstance().setAdTypeStatus(AdType.INSERT, 0);
        // The insert status is reset before the check so it does not carry into later ticks; the
        // request still happened while insert was marked showing.
        assertEquals(requests + 2, BANNERS.requests);
        assertTrue(banner.canStop());

        // One child only: the newest request's view replaced the earlier one, and its text names
        // the latest request number.
        assertEquals(1, BANNERS.container.getChildCount());
        assertEquals("ad " + (requests + 2), ((TextView) BANNERS.container.getChildAt(0)).getText().toString());
        // Closing leaves the container hidden, as after the earlier close.
        BANNERS.last.closeAd();
    }
}
