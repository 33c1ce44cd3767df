/*
 * Wraps another activity lifecycle handler for the Huawei channel. Each callback goes to the
 * parent first, and a few callbacks then add channel work. Start and stop call gameBegin and
 * gameEnd on the channel SDK, resume and pause show and hide the Games float window, and activity
 * results also reach the SDK.
 */
package cn.dallevan.channel.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.channel.huawei.impl.BaseChannelImpl;

import com.huawei.hms.jos.games.Games;

public class ActivityLifeCycle implements IActivityLifeCycle {

	private IActivityLifeCycle mParent;
	private ChannelSdk mChannelSdk;
	/**
	 * Static, so every instance shares it. It holds the hash of the activity that last showed the
	 * float window, and onPause reads it back.
	 */
	public static int floatWindowActivityHashCode;
	public ActivityLifeCycle(IActivityLifeCycle parent, BaseChannelImpl channelImpl) {
		mParent = parent;
		// The cast needs channelImpl to be a ChannelSdk at run time; any other BaseChannelImpl
		// fails here with ClassCastException.
		mChannelSdk=(ChannelSdk)channelImpl;
	}

	@Override
	public void onCreate(Activity activity) {
		mParent.onCreate(activity);
	}

	@Override
	public void onStart(Activity activity) {
		mParent.onStart(activity);
		// The session begins after the parent's onStart, and onStop ends it in the same
		// parent-first order.
		mChannelSdk.gameBegin(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		mParent.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		mParent.onResume(activity);
		LogHelper.d("huawei","onResume activity="+activity.toString());
		Games.getBuoyClient(activity).showFloatWindow();
		// The hash is recorded after the window is shown, so that only this activity's pause hides
		// it.
		floatWindowActivityHashCode=activity.hashCode();
	}

	@Override
	public void onPause(Activity activity) {
		mParent.onPause(activity);
		LogHelper.d("huawei","onPause activity="+activity.toString());
		// If activity A resumes and then B resumes before A pauses, the field holds B's hash, so
		// A's pause leaves the window up for B.
		if(activity!=null&& floatWindowActivityHashCode ==activity.hashCode()){
			Games.getBuoyClient(activity).hideFloatWindow();
		}
	}

	@Override
	public void onStop(Activity activity) {
		mParent.onStop(activity);
		mChannelSdk.gameEnd(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		mParent.onDestroy(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		mParent.onNewIntent(activity, intent);
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		mParent.onConfigurationChanged(activity, newConfig);
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		mParent.onSaveInstanceState(activity, outState);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mParent.onActivityResult(activity, requestCode, resultCode, data);
		// The same result reaches both the parent and the channel SDK, in that order.
		mChannelSdk.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		mParent.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
