package cn.dallevan.base.utils.zipcomment;

import android.content.Context;

import cn.dallevan.base.log.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pack info: the JSON that packing writes into the APK's zip comment.
 */
public class ZipPackInfoHelper {
    private static JSONObject sPackInfo;

    /**
     * Read from the APK's comment on first use; null while the APK has no JSON comment.
     */
    public static synchronized JSONObject getPackInfo(Context context) {
        if (sPackInfo == null) {
            try {
                byte[] comment = ZipCommentHelper.readComment(context.getApplicationInfo().sourceDir);
                if (comment != null) {
                    sPackInfo = new JSONObject(new String(comment, "UTF-8"));
                }
            } catch (Exception e) {
                LogHelper.w("ZipPackInfoHelper", "no pack info: " + e);
            }
        }
        return sPackInfo;
    }

    /**
     * Writes the sub-channel id into the pack info; false when there is no pack info.
     */
    public static boolean setSubChannelId(Context context, String subChannelId) {
        JSONObject info = getPackInfo(context);
        if (info == null) {
            return false;
        }
        try {
            info.put("subChannelId", subChannelId);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
