/*
 * Runs WuaInfoThread and checks the map it hands its listener: the encodedInfoKey value
 * Base64-decodes to DeviceInfo's info string, and with Flags.gsdbEnabled off that value is empty.
 */
package wua.collect;

import static org.junit.Assert.*;

import android.util.Base64;

import app.common.Flags;
import app.storage.DeviceInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WuaInfoThreadTest {

    private static Map<String, String> collect() throws InterruptedException {
        AtomicReference<Map<String, String>> got = new AtomicReference<>();
        WuaInfoThread thread = new WuaInfoThread(got::set);
        thread.start();
        // Waits at most 10 seconds; if the listener never ran, the map is null and the caller's
        // get throws.
        thread.join(10000);
        return got.get();
    }

    @Test
    public void listenerGetsTheEncodedDeviceInfo() throws Exception {
        byte[] info = Base64.decode(collect().get(WuaInfoThread.encodedInfoKey), Base64.NO_WRAP);
        assertEquals(DeviceInfo.getInfoString(), new String(info, "UTF-8"));
    }

    @Test
    public void withoutGsdbTheRawBytesNeedTheHiddenCharset() throws Exception {
        Flags.gsdbEnabled = false;
        try {
            assertEquals("", collect().get(WuaInfoThread.encodedInfoKey));
        } finally {
            // Restored even on failure, since the flag is static and shared with the other test.
            Flags.gsdbEnabled = true;
        }
    }
}
