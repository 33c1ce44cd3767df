/*
 * Defines negative status codes for channel-side failures. It also turns an exception into a
 * (status, message) pair, taking the code and status message from an ApiException and otherwise
 * using -100 with the exception's own message.
 */
package cn.dallevan.channel.huawei.channelutils;

import android.util.Pair;

import com.huawei.hms.common.ApiException;

public class ErrorUtils {
    // 渠道返回值转换
    static public int ERROR_CODE_UNKNOWN = -100;
    static public int ERROR_CODE_DATA_INVALID = -102;
    static public int ERROR_CODE_TRANSACTION_ID_PARSE_FAILED = -101;
    /**
     * Any exception that is not an ApiException keeps ERROR_CODE_UNKNOWN. A null e throws at
     * getMessage.
     */
    public static Pair<Integer, String> getStatusForException(Exception e) {
        int status = ERROR_CODE_UNKNOWN;
        String errString = e.getMessage();
        if (e instanceof ApiException) {
            status = ((ApiException)e).getStatusCode();
            errString = ((ApiException)e).getStatusMessage();
        }
        return new Pair<>(status, errString);
    }
    public static int ERROR_PLAYER_EXTRA_NULL = -103;
    public static int ERROR_PLAYER_ID_NULL = -104;
    public static int ERROR_PLAYER_EXTRA_FAILED = -105;
    public static int ERROR_RESULT_INTENT_IS_NULL = -107;
    public static int ERROR_RESULT_USER_CANCELLED = -108;
    public static int ERROR_ACTIVITY_IS_NULL = -106;
}
