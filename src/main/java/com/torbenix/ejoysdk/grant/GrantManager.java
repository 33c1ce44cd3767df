/*
 * Maps the SDK's own permission names to Android ones, checks them, asks the user for missing ones
 * and opens settings pages. requestPermissions reports granted permissions at once and hands the
 * rest to a GrantFragment added to the Activity. The fragment asks for them in onCreate and maps
 * each result to a GrantCallback method in onRequestPermissionsResult. The settings methods return
 * whether an Activity could be started.
 */
package com.torbenix.ejoysdk.grant;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Runtime permissions: checks them, asks for them through a headless fragment of the Activity
 * and opens the settings pages where the user grants them by hand.
 */
public class GrantManager {
    private static final String TAG = "GrantManager";
    /**
     * Every request adds its own fragment under this same tag.
     */
    public static final String FRAGMENT_TAG = "ejoy_grant";
    public static final String READ_ALBUM = "ejoy.user-permission.READ_ALBUM";
    public static final String GRANTED = "granted";
    public static final String DENY = "deny";
    public static final String DENY_NEVER_ASK = "deny_never_ask";

    /** The Android permission behind a name; ejoy.user-permission.* names are the SDK's own. */
    public static String toAndroidPermission(String permission) {
        if (READ_ALBUM.equals(permission)) {
            // READ_ALBUM becomes READ_MEDIA_IMAGES on API 33 (TIRAMISU) and up and
            // READ_EXTERNAL_STORAGE below that; any other name passes through unchanged.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
                    : "android.permission.READ_EXTERNAL_STORAGE";
        }
        return permission;
    }

    public static boolean isGranted(Context ctx, String permission) {
        return ctx.checkSelfPermission(toAndroidPermission(permission)) == PackageManager.PERMISSION_GRANTED;
    }

    /** Answers whether "permission" is granted, without asking the user. */
    public static void checkPermission(Context ctx, int cbid, JSONObject j) {
        String permission = j.optString("permission");
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "permission", permission);
        JsonUtil.pubObject(result, "granted", isGranted(ctx, permission));
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }

    /** Granted permissions are reported at once; the others are asked for, each reported once. */
    public static void requestPermissions(Activity activity, String[] permissions, GrantCallback callback) {
        ArrayList<String> need = new ArrayList<>();
        for (String permission : permissions) {
            // Granted permissions are reported in input order, before any dialog shows.
            if (isGranted(activity, permission)) {
                callback.onGranted(permission);
            } else {
                need.add(permission);
            }
        }
        // Nothing is left to ask, so no fragment is added.
        if (need.isEmpty()) {
            return;
        }
        GrantFragment fragment = new GrantFragment();
        // Set as fields, not as arguments. A fragment the system recreates from saved state is
        // built with the no-arg constructor, so these fields are null in it.
        fragment.permissions = need;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through even after the Activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static boolean gotoCommonPermissionSettings(Activity activity) {
        return startSettings(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Opens the settings page of "permission" where it has its own, else the app's details page. */
    public static boolean gotoPermissionSetting(Activity activity, JSONObject j) {
        String permission = toAndroidPermission(j.optString("permission"));
        Uri pkg = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent;
        // These three permissions have their own pages; POST_NOTIFICATIONS goes to the app's
        // notification settings, which take the package as an extra instead of a URI.
        if ("android.permission.POST_NOTIFICATIONS".equals(permission)) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
        } else if ("android.permission.WRITE_SETTINGS".equals(permission)) {
            intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, pkg);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
        }
        return startSettings(activity, intent);
    }

    private static boolean startSettings(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "open settings failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Asks for its permissions when added and hands each result to the callback, then removes
     * itself.
     */
    public static class GrantFragment extends Fragment {
        List<String> permissions;
        GrantCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null only in a fragment recreated from saved state, which has nothing to ask for and
            // no callback, so it removes itself.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            String[] names = new String[permissions.size()];
            for (int i = 0; i < names.length; i++) {
                // permissions keeps the SDK's names for the callback, while the system gets
                // Android's names.
                names[i] = toAndroidPermission(permissions.get(i));
            }
            requestPermissions(names, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // Walks the fragment's own list, whose order matches names. A missing grant result, as
            // when the request was interrupted, counts as not granted.
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGranted(permission);
                } else if (shouldShowRequestPermissionRationale(toAndroidPermission(permission))) {
                    callback.onDeny(permission);
                } else {
                    callback.onDenyNeverAsk(permission);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
