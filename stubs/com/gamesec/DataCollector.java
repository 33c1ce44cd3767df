// Stands in for the game-security library's DataCollector (com.gamesec): the collected ids and the
// gsdb encoding, here plain (the text's UTF-8 bytes as they are).
package com.gamesec;

import java.nio.charset.StandardCharsets;

public class DataCollector {
    public static CollectorData collectorData;

    public static class CollectorData {
        public String deviceId;
        public String extra;
    }

    public static byte[] gsdb(String info, String deviceId, String extra) {
        return info.getBytes(StandardCharsets.UTF_8);
    }
}
