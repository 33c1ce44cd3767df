/*
 * Reports game-begin and game-end player events for the signed-in player through the HMS Games
 * players client. gameBeginAndGetTransactionId submits GAMEBEGIN and stores the transactionId
 * parsed from the returned JSON in SignInCenter. gameEnd reads that stored id and submits GAMEEND
 * with it, so it sends nothing until a begin call has succeeded. Game-end results are only logged,
 * while game begin reports its outcome through an optional callback.
 */
package cn.dallevan.channel.huawei.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.channel.huawei.channelutils.ErrorUtils;
import cn.dallevan.channel.huawei.channelutils.InnerCallback;
import cn.dallevan.channel.huawei.login.SignInCenter;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvents {
    private static final String TAG = "Channel#Events";

    public void gameEnd(Activity activity) {
        String playerId = SignInCenter.get().getPlayerId();
        String transactionId = SignInCenter.get().getTransactionId();
        // Either id missing makes the call return with only a debug log, so no event is sent and
        // the caller sees no error.
        if (TextUtils.isEmpty(playerId)) {
            LogHelper.d(TAG, "GetCurrentPlayer first.");
            return;
        }
        if (TextUtils.isEmpty(transactionId)) {
            LogHelper.d(TAG, "SessionId is empty.");
            return;
        }
        LogHelper.d(TAG, "game end >>");
        // The request is asynchronous, so the method returns before either listener runs.
        Task<String> task = Games.getPlayersClient(activity).submitPlayerEvent(playerId, transactionId, "GAMEEND");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String traceId) {
                LogHelper.d(TAG, "submitPlayerEvent traceId: " + traceId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The code/message pair is used only for the warning log.
                Pair<Integer, String> pair = ErrorUtils.getStatusForException(e);
                LogHelper.w(TAG, "gameEnd failed, code: " + pair.first + ", msg:" + pair.second);
            }
        });
    }

    /**
     * The player id is checked before the activity, and each check has its own ErrorUtils code. A
     * failed check calls onFail only when a callback is given, then returns before any request is
     * made.
     */
    public void gameBeginAndGetTransactionId(Activity activity, final InnerCallback<String> callback) {
        String playerId = SignInCenter.get().getPlayerId();

        if (TextUtils.isEmpty(playerId)) {
            LogHelper.d(TAG, "GetCurrentPlayer first.");
            if(callback != null){
                callback.onFail(ErrorUtils.ERROR_PLAYER_ID_NULL,"playerId is null!");
            }
            return;
        }
        if (null == activity) {
            LogHelper.w(TAG, "gameBeginAndGetTransactionId activity is null!");
            if(callback != null){
                callback.onFail(ErrorUtils.ERROR_ACTIVITY_IS_NULL,"activity is null!");
            }
            return;
        }

        LogHelper.d(TAG, "game begin >>");

        // A random UUID is sent as the begin event's transaction id, but the id kept afterwards is
        // the one read back from the response JSON.
        String transactionId = UUID.randomUUID().toString();
        Task<String> task = Games.getPlayersClient(activity).submitPlayerEvent(playerId, transactionId, "GAMEBEGIN");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String jsonRequest) {
                if (jsonRequest == null) {
                    LogHelper.d(TAG, "jsonRequest is null");
                    if(callback != null){
                        callback.onFail(ErrorUtils.ERROR_CODE_DATA_INVALID,"submitPlayerEvent jsonRequest is null!");
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonRequest);
                        // getString throws when the key is missing, which routes to the
                        // parse-failure branch instead of storing an empty id. The id is stored
                        // before the callback runs, so gameEnd can use it.
                        String transactionId = jsonObject.getString("transactionId");
                        SignInCenter.get().setTransactionId(transactionId);

                        if(callback != null){
                            callback.onSucc(transactionId);
                        }

                    } catch (JSONException e) {
                        LogHelper.d(TAG, "parse jsonArray meet json exception:" + e.getMessage());
                        e.printStackTrace();

                        if(callback != null){
                            callback.onFail(ErrorUtils.ERROR_CODE_TRANSACTION_ID_PARSE_FAILED,"transactionId failed:" + e.getMessage());
                        }
                        // Returning here skips the trace log, so only a successful parse logs the
                        // raw response.
                        return;
                    }

                    LogHelper.d(TAG, "submitPlayerEvent traceId: " + jsonRequest);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Pair<Integer, String> pair = ErrorUtils.getStatusForException(e);
                // Code 7022 is logged at debug level as a skip, following its log text, instead of
                // as a warning, but the callback still gets onFail with it.
                if (pair.first == 7022) {
                    LogHelper.d(TAG, "submitPlayerEvent skip, code:" + pair.first + ", msg:"
                            + pair.second + ", its adult user, NO need to submitPlayerEvent");
                } else {
                    LogHelper.w(TAG, "submitPlayerEvent failed, code:" + pair.first + ", msg:" + pair.second);
                }
                if(callback != null){
                    callback.onFail(pair.first,pair.second);
                }
            }
        });

    }

}
