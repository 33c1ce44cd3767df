/*
 * Takes one picture with the camera app and answers cbid with the text of a QR code found in it.
 * scan adds a headless ScanFragment that carries cbid in its arguments. The camera result comes
 * back to that fragment, which decodes it, answers and removes itself.
 */
package com.torbenix.ejoysdk.scan.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.QRCodeUtil;

import org.json.JSONObject;

/**
 * QR scan: asks the camera app for a picture and answers cbid with the QR code's text read from it.
 * A headless fragment on the game's Activity receives the camera's result.
 */
public class ScanQrCode {
    private static final ScanQrCode INSTANCE = new ScanQrCode();
    private static final int REQUEST_CAPTURE = 0x5c4;

    public static ScanQrCode getInstance() {
        return INSTANCE;
    }

    public void scan(Activity activity, int cbid, JSONObject j) {
        ScanFragment f = new ScanFragment();
        Bundle args = new Bundle();
        args.putInt("cbid", cbid);
        f.setArguments(args);
        // commitNow attaches the fragment at once, because startActivityForResult needs it
        // attached; the tag includes cbid, so scans in flight differ.
        activity.getFragmentManager().beginTransaction().add(f, "ejoy_scan_" + cbid).commitNow();
        try {
            f.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the answer goes out right away with msg "no camera".
            f.finish(null, "no camera");
        }
    }

    public static class ScanFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // With no output URI given, the camera returns only a small bitmap in the "data"
            // extra.
            Bitmap photo = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            String text = photo != null ? QRCodeUtil.decode(photo) : null;
            // A picture without a readable code answers "no qrcode"; a cancel or a missing picture
            // answers "cancel".
            finish(text, photo == null ? "cancel" : "no qrcode");
        }

        void finish(String text, String msg) {
            JSONObject ret = new JSONObject();
            JsonUtil.pubObject(ret, "succ", text != null);
            // On success the text goes under "result"; on failure the reason goes under "msg".
            JsonUtil.putString(ret, text != null ? "result" : "msg", text != null ? text : msg);
            LuaCall.onAsyncCallResponse(getArguments().getInt("cbid"), ret, null);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
