/*
 * Passes each of the six NGAdListener callbacks, with its arguments unchanged, to the listener
 * given at construction. Subclasses override just the callbacks they change and call super to keep
 * forwarding. The wrapped listener is stored as given, and every callback dereferences it.
 */
package cn.ralvidor.ejoya.trigger.base;

import cn.ralvidor.ejoya.properties.NGAdController;
import cn.ralvidor.ejoya.properties.NGAdListener;

/**
 * The listener a triggered ad gives its request: forwards every callback to the wrapped one.
 */
public class TriggerAdListenerAdapter implements NGAdListener {
    private final NGAdListener mListener;

    public TriggerAdListenerAdapter(NGAdListener listener) {
        mListener = listener;
    }

    @Override
    public <T extends NGAdController> void onReadyAd(T controller) {
        mListener.onReadyAd(controller);
    }

    @Override
    public void onShowAd() {
        mListener.onShowAd();
    }

    @Override
    public void onPlaySuccessAd() {
        mListener.onPlaySuccessAd();
    }

    @Override
    public void onPlayCompleteAd(boolean skipped) {
        mListener.onPlayCompleteAd(skipped);
    }

    @Override
    public void onCloseAd() {
        mListener.onCloseAd();
    }

    @Override
    public void onErrorAd(int errorCode, String errorMsg) {
        mListener.onErrorAd(errorCode, errorMsg);
    }
}
