package cn.dallevan.base.utils;

import android.widget.Toast;

import cn.dallevan.base.BaseSdk;

public class ToastUtil {
    /** Shows a short toast on the UI thread, from whatever thread it is called. */
    public static void show(final String msg) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseSdk.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
