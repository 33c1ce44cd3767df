// Stand-in for HMS Game Service's players client. The player is the signed-in account's (else 7018 "not signed in");
// events answer the transaction id sent unless eventError is set; extra info is extraInfo, else 7006 "no extra info".
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import java.util.ArrayList;
import java.util.List;

public class PlayersClientImpl implements PlayersClient {
    public static ApiException eventError;
    public static PlayerExtraInfo extraInfo;
    public static GameTrialProcess trialProcess;
    public static AppPlayerInfo saved;
    public static final List<String> events = new ArrayList<>();

    public Task<Player> getCurrentPlayer() {
        return getGamePlayer(false);
    }

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        return HuaweiIdAuthManager.account == null ? Task.<Player>error(new ApiException(new Status(7018, "not signed in")))
                : Task.result(HuaweiIdAuthManager.account.player);
    }

    @Override
    public void setGameTrialProcess(GameTrialProcess process) {
        trialProcess = process;
    }

    @Override
    public Task<String> submitPlayerEvent(String playerId, String transactionId, String eventType) {
        events.add(eventType);
        return eventError != null ? Task.<String>error(eventError) : Task.result("{\"transactionId\":\"" + transactionId + "\"}");
    }

    @Override
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        return extraInfo != null ? Task.result(extraInfo) : Task.<PlayerExtraInfo>error(new ApiException(new Status(7006, "no extra info")));
    }

    @Override
    public Task<Void> savePlayerInfo(AppPlayerInfo info) {
        // Only stores the info and succeeds; HMS sends it to the game server, and that call can
        // fail.
        saved = info;
        return Task.result(null);
    }
}
