/*
 * Contract of the twelve Activity callbacks that BaseSdk routes to a single implementation: the
 * channel's if it has made one, otherwise the base SDK's own. Each callback passes the Activity
 * first, except the permission result.
 */
package cn.dallevan.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game Activity's callbacks, as the base SDK forwards them.
 */
public interface IActivityLifeCycle {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * This callback receives no Activity.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
