/*
 * Encodes text into a QR code bitmap and shows it in a dialog, or decodes the text of a QR code
 * found in a bitmap, both with zxing.
 */
package com.torbenix.ejoysdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbenix.ejoysdk.EjoySDK;

import java.util.Collections;

import org.json.JSONObject;

/**
 * QR codes with zxing: draws one for a text, reads the text from a picture.
 */
public class QRCodeUtil {

    /** Shows the QR code of "content" ("size" px) in a dialog; a tap closes it. */
    public static void showQRCode(JSONObject j) {
        Activity activity = EjoySDK.getInstance().getCtx();
        try {
            ImageView view = new ImageView(activity);
            // A missing "content" encodes the empty string; "size" defaults to 600 and sets both
            // width and height in pixels.
            view.setImageBitmap(createQRCode(j.optString("content"), j.optInt("size", 600)));
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(view);
            // A tap outside the dialog, or on the code itself, closes it.
            dialog.setCanceledOnTouchOutside(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (WriterException e) {
            LogUtil.e("QRCodeUtil", e.getMessage());
        }
    }

    public static Bitmap createQRCode(String content, int size) throws WriterException {
        // The UTF-8 hint lets non-ASCII content encode; the returned matrix is size by size.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Pixels are row-major at index y * size + x; e.g. size 600 needs 360000 ints, with set
        // modules black and the rest white.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** The text of the QR code in the picture, null if none is found. */
    public static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies all pixels as ARGB ints with a row stride of w, the layout RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // HybridBinarizer turns the luminance into black and white; ReaderException covers a
            // code not found as well as checksum and format errors.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
