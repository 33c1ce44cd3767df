/*
 * Records each NGAdListener callback as a short string in arrival order, appending the skipped
 * flag or the error code and message. It also keeps the controller handed to onReadyAd so a test
 * can call showAd on it afterwards.
 */
package cn.ralvidor.ejoya;

import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.properties.NGAdListener;

import java.util.ArrayList;
import java.util.List;

/** A caller's listener noting what it hears. */
public class RecordingListener implements NGAdListener {
    /**
     * Tests read and assert on this public list directly.
     */
    public final List<String> events = new ArrayList<>();
    public NGAdController controller;

    @Override
    public <T extends NGAdController> void onReadyAd(T c) {
        // Only the latest controller is kept, so a second ready callback replaces it.
        controller = c;
        events.add("ready");
    }

    @Override
    public void onShowAd() {
        events.add("show");
    }

    @Override
    public void onPlaySuccessAd() {
        events.add("playSuccess");
    }

    @Override
    public void onPlayCompleteAd(boolean skipped) {
        events.add("complete " + skipped);
    }

    @Override
    public void onCloseAd() {
        events.add("close");
    }

    @Override
    public void onErrorAd(int code, String msg) {
        events.add("error " + code + " " + msg);
    }
}
