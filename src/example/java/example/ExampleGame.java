package example;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: plays the game under Robolectric. It builds the game's Activity, starts each part of the
 * SDK as the program starts it and prints what its calls give back. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder out = new StringBuilder();
        CollectorPart.run(activity, out);
        ChannelPart.run(activity, out);
        AdsPart.run(activity, out);
        LuaPart.run(activity, out);
        System.out.println("=== example done ===");
    }
}
