package cn.ralvidor.ejoya.trigger.pop;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import cn.ralvidor.ejoya.trigger.base.ActivityDetector;

/**
 * A pop-up window over the top activity; its content view keeps the ad views put into it.
 */
public class PopAdContainer {
    private final PopAdConfig.ViewConfig mViewConfig;
    private PopupWindow mPopupWindow;
    private Activity mActivity;

    public PopAdContainer(PopAdConfig.ViewConfig viewConfig) {
        mViewConfig = viewConfig;
    }

    /**
     * Shows over the top activity; stays hidden when there is none or it is finishing.
     */
    public void show() {
        Activity activity = ActivityDetector.getInstance().getTopActivity();
        if (isShowing() || activity == null || activity.isFinishing()) {
            return;
        }
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(new FrameLayout(activity), mViewConfig.width, mViewConfig.height);
        }
        mPopupWindow.getContentView().setVisibility(View.VISIBLE);
        mActivity = activity;
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), mViewConfig.gravity, 0, 0);
    }

    public void hide() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public View getContentView() {
        return mPopupWindow == null ? null : mPopupWindow.getContentView();
    }

    /**
     * True when the container is showing in this activity.
     */
    public boolean isInnerActivity(Activity activity) {
        return isShowing() && activity == mActivity;
    }
}
