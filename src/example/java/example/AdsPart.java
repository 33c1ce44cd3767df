/*
 * Drives two ad flows against the ad SDK and writes each step to out and stdout. A rewarded video
 * is loaded through load(), and its listener shows the ad as soon as it is ready. A pop splash is
 * then configured with a frequency limit of 1, started, and registered as an observer of a 1000 ms
 * TimeTrigger. The main looper is advanced one second at a time, three times, and pop.canStop() is
 * printed after each step. After the first step a welcome ad is loaded and its controller is
 * stored in AdPool under the pop's posId. Finally, the log lines captured under the PopAdListener
 * tag are echoed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.ralvidor.ejoya.NGASDKFactory;
import cn.ralvidor.ejoya.properties.NGAVideoProperties;
import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.properties.NGAdListener;
import cn.ralvidor.ejoya.router.NGAPropertiesExtra.AdType;
import cn.ralvidor.ejoya.trigger.TimeTrigger;
import cn.ralvidor.ejoya.trigger.base.TriggerAdConfig;
import cn.ralvidor.ejoya.trigger.base.TriggerAdListenerAdapter;
import cn.ralvidor.ejoya.trigger.data.AdPool;
import cn.ralvidor.ejoya.trigger.pop.PopAdListener;
import cn.ralvidor.ejoya.trigger.pop.PopSplashAd;

import java.time.Duration;

import org.robolectric.shadows.ShadowLog;

/**
 * The ads: a rewarded video loaded and shown; then a pop splash ticked by the timer.
 */
public class AdsPart {
    public static void run(Activity activity, StringBuilder out) {
        load(activity, new PopAdListener(AdType.VIDEO.value()) {
            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                print(out, "video ready, showing");
                controller.showAd(null);
            }

            @Override
            public void onShowAd() {
                print(out, "video shown");
            }

            @Override
            public void onCloseAd() {
                print(out, "video closed");
            }
        });

        TriggerAdConfig config = new TriggerAdConfig();
        // This id is also the key that the welcome controller is later stored under in AdPool.
        config.adConfig.posId = "example-pop";
        config.adConfig.adType = AdType.WELCOME.value();
        config.frequencyConfig.limit = 1;
        PopSplashAd pop = new PopSplashAd();
        pop.start(config);
        new TimeTrigger(1000).addObserver(pop);
        for (int i = 1; i <= 3; i++) {
            // Robolectric's paused main looper runs only the work due within this one second of
            // virtual time, so each pass covers one 1000 ms trigger period.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(out, "tick " + i + ": pop canStop " + pop.canStop());
            // The welcome ad is loaded only on the first pass, so ticks 2 and 3 report canStop
            // after the load has had time to finish.
            if (i == 1) {
                load(activity, new TriggerAdListenerAdapter(new PopAdListener(AdType.WELCOME.value()) {
                    @Override
                    public <T extends NGAdController> void onReadyAd(T controller) {
                        // The ready controller is not shown here. It is stored under the pop's
                        // posId in the AdPool singleton.
                        AdPool.getInstance().put("example-pop", controller);
                    }
                }));
                print(out, "video put in the pop's pool");
            }
        }
        // ShadowLog holds the android.util.Log messages that Robolectric captured. Only the
        // messages under this tag are echoed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PopAdListener")) {
            print(out, "pop listener heard: " + item.msg);
        }
    }

    /**
     * Every load builds new video properties for the same app and slot ids. The listener passed in
     * decides what happens when the ad is ready.
     */
    private static void load(Activity activity, NGAdListener listener) {
        NGAVideoProperties video = new NGAVideoProperties(activity, "example-app", "example-slot");
        video.setListener(listener);
        NGASDKFactory.getNGASDK().loadAd(video);
    }

    /**
     * Each line is appended to the shared buffer with a newline and is also printed.
     */
    private static void print(StringBuilder out, String line) {
        out.append(line).append('\n');
        System.out.println(line);
    }
}
