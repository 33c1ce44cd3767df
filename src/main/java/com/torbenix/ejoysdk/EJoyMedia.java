/*
 * Handles voice recording and playback requests from the Lua side. Each one answers through
 * LuaCall.onAsyncCallResponse with a "succ" flag. All state is static, so there is at most one
 * MediaRecorder and one MediaPlayer: startRecord releases any earlier recorder, and startPlay ends
 * any earlier playback, answering that playback's own cbid. stopRecord returns the path and
 * duration of the recording that startRecord began. A playback is answered once, when it ends by
 * completion, error, stopPlay or a newer startPlay.
 */
package com.torbenix.ejoysdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Voice messages: records the microphone to an AAC file in the record dir and plays files back.
 * One recording and one playback at a time.
 */
public class EJoyMedia {
    private static final String TAG = "EJoyMedia";
    /**
     * Non-null only between a successful start and the next stopRecord or startRecord.
     */
    private static MediaRecorder recorder;
    private static String recordPath;
    /**
     * elapsedRealtime taken just after start. The reported duration is time elapsed since then,
     * not a length read from the file.
     */
    private static long recordStart;
    private static MediaPlayer player;
    /**
     * The cbid of the playback in progress, which endPlay answers.
     */
    private static int playCbid;

    /** Starts recording to "name" (default: the time) in the record dir; answers the file's path. */
    public static void startRecord(Context ctx, int cbid, JSONObject j, byte[] chunk) {
        // A recording still running is released rather than stopped, and its earlier caller
        // receives no further answer.
        releaseRecorder();
        JSONObject ret = new JSONObject();
        // A supplied name is used as given, relative to the record dir. The default is the current
        // epoch time in milliseconds followed by ".aac".
        recordPath = new File(get_record_dir(), j.optString("name", System.currentTimeMillis() + ".aac")).getPath();
        try {
            recorder = new MediaRecorder();
            // The MediaRecorder setup must keep this order: source, format, encoder, output file,
            // prepare, start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            JsonUtil.putString(ret, "path", recordPath);
            reply(cbid, ret, true);
        } catch (Exception e) {
            // Releasing on failure ensures no half-configured recorder stays in the field for
            // stopRecord to use.
            releaseRecorder();
            fail(cbid, ret, e);
        }
    }

    /** Stops the recording; answers its path and duration in ms. */
    public static void stopRecord(Context ctx, int cbid, JSONObject j, byte[] chunk) {
        JSONObject ret = new JSONObject();
        if (recorder == null) {
            // With no recording it answers succ false and no message.
            reply(cbid, ret, false);
            return;
        }
        try {
            // stop throws when no valid audio was captured, such as right after start. The answer
            // then carries only the exception text, without path or duration.
            recorder.stop();
            JsonUtil.putString(ret, "path", recordPath);
            JsonUtil.pubObject(ret, "duration", SystemClock.elapsedRealtime() - recordStart);
            reply(cbid, ret, true);
        } catch (Exception e) {
            fail(cbid, ret, e);
        } finally {
            // Released in every case, so a second stopRecord answers succ false.
            releaseRecorder();
        }
    }

    /** Plays "path"; answers when playback ends: completed, stopped, replaced or failed. */
    public static void startPlay(int cbid, JSONObject j, byte[] chunk) {
        // Ends the previous playback first, so that its cbid is answered with completed false
        // before playCbid is overwritten.
        endPlay(false, null);
        playCbid = cbid;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                endPlay(true, null);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion and endPlay runs once.
                endPlay(false, "error " + what);
                return true;
            }
        });
        try {
            player.setDataSource(j.optString("path"));
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A bad path or a prepare failure answers at once through endPlay, with the exception
            // text as msg.
            endPlay(false, String.valueOf(e));
        }
    }

    public static void stopPlay(int cbid, JSONObject j, byte[] chunk) {
        // Answers succ true only if a playback was running. That playback's own cbid is also
        // answered, with completed false.
        boolean playing = player != null;
        endPlay(false, null);
        reply(cbid, new JSONObject(), playing);
    }

    public static void delete(int cbid, JSONObject j, byte[] chunk) {
        // succ is the result of File.delete, so it is false when no file was there.
        reply(cbid, new JSONObject(), new File(j.optString("path")).delete());
    }

    public static String get_record_dir() {
        File dir = new File(EjoySDK.getInstance().getAppCtx().getFilesDir(), "ejoy_record");
        // mkdirs runs on every call so the dir exists before a recording is written. Its result is
        // not checked.
        dir.mkdirs();
        return dir.getPath();
    }

    private static void endPlay(boolean completed, String error) {
        // The null check makes endPlay do nothing once the player is gone, so a playback is
        // answered only once even if several end paths fire.
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        JSONObject ret = new JSONObject();
        JsonUtil.pubObject(ret, "completed", completed);
        if (error != null) {
            JsonUtil.putString(ret, "msg", error);
        }
        // An end by stop or replacement answers succ true with completed false. An error answers
        // succ false with msg.
        reply(playCbid, ret, error == null);
    }

    private static void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private static void reply(int cbid, JSONObject ret, boolean succ) {
        // Every answer carries "succ", and no chunk is ever sent.
        JsonUtil.pubObject(ret, "succ", succ);
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    private static void fail(int cbid, JSONObject ret, Exception e) {
        LogUtil.e(TAG, String.valueOf(e));
        JsonUtil.putString(ret, "msg", String.valueOf(e));
        reply(cbid, ret, false);
    }
}
