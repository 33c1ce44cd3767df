/*
 * Keeps one process-wide instance that owns at most one BroadcastReceiver, registered on the
 * application context for ringer-mode and volume-change broadcasts. startListen and stopListen are
 * synchronized and do nothing when already in the wanted state, so repeated starts don't register
 * twice. Each broadcast builds a fresh snapshot through getMuteInfo, which Lua can also call
 * directly without listening.
 */
package com.torbenix.ejoysdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONObject;

/**
 * Whether the game's sound can be heard: ringer mode and music volume. While listening, each
 * ringer or volume change sends AUDIO_MUTE_INFO to Lua with the new info.
 */
public class AudioMuteManager {
    public static final String EVENT_NAME = "AUDIO_MUTE_INFO";
    private static final AudioMuteManager INSTANCE = new AudioMuteManager();
    /**
     * Non-null exactly while a receiver is registered; it doubles as the listening flag.
     */
    private BroadcastReceiver receiver;

    public static AudioMuteManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isListenOpen() {
        return receiver != null;
    }

    public synchronized void startListen() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's extras are not read. The AudioManager is asked again, so the event
                // carries the current state whichever broadcast triggered it.
                LuaCall.sendEventToLua(EVENT_NAME, 1, getMuteInfo(), null);
            }
        };
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // The volume broadcast is given by its action string; the receiver doesn't check which
        // stream changed, so an event may repeat unchanged music values.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        Context ctx = EjoySDK.getInstance().getAppCtx();
        // From Android 13 (TIRAMISU) runtime receivers take an export flag; older releases only
        // have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    public synchronized void stopListen() {
        if (receiver != null) {
            // Unregistered on the same application context it was registered on; the field is
            // cleared so a later startListen registers again.
            EjoySDK.getInstance().getAppCtx().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public JSONObject getMuteInfo() {
        AudioManager am = (AudioManager) EjoySDK.getInstance().getAppCtx().getSystemService(Context.AUDIO_SERVICE);
        JSONObject json = new JSONObject();
        int ringerMode = am.getRingerMode();
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        JsonUtil.pubObject(json, "ringer_mode", ringerMode);
        // Vibrate and silent both count as silent; only RINGER_MODE_NORMAL is audible.
        JsonUtil.pubObject(json, "ringer_silent", ringerMode != AudioManager.RINGER_MODE_NORMAL);
        JsonUtil.pubObject(json, "music_volume", volume);
        JsonUtil.pubObject(json, "music_max_volume", am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Either condition mutes. For example, volume 7 of 15 on a muted stream still gives
        // music_mute true.
        JsonUtil.pubObject(json, "music_mute", volume == 0 || am.isStreamMute(AudioManager.STREAM_MUSIC));
        return json;
    }
}
