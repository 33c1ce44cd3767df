/*
 * Keeps a weak reference to the most recently resumed activity. register seeds it, and the
 * application's lifecycle callbacks update it. The reference is weak so a tracked activity can
 * still be collected, and getTopActivity then returns null, as it does after the top activity is
 * destroyed.
 */
package cn.ralvidor.ejoya.trigger.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the application's activities to know the top (last resumed) one.
 */
public class ActivityDetector implements Application.ActivityLifecycleCallbacks {
    private static final ActivityDetector INSTANCE = new ActivityDetector();

    private Application mApplication;
    private volatile WeakReference<Activity> mTopActivity;

    public static ActivityDetector getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the activity's application; until another one resumes, that activity is
     * the top one.
     */
    public synchronized void register(Activity activity) {
        Application application = activity.getApplication();
        // Hooking and seeding happen only when the application changes, so a later register call
        // from another activity of the same app registers nothing and does not move the top
        // activity. Only onActivityResumed does that.
        if (mApplication != application) {
            mApplication = application;
            application.registerActivityLifecycleCallbacks(this);
            mTopActivity = new WeakReference<>(activity);
        }
    }

    public Activity getTopActivity() {
        // The volatile field is read once into a local, so a concurrent clear cannot land between
        // the null test and get.
        WeakReference<Activity> top = mTopActivity;
        return top == null ? null : top.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is still the top one, so destroying an older
        // activity after a newer one resumed keeps the newer one.
        if (getTopActivity() == activity) {
            mTopActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
