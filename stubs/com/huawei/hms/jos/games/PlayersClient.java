// Stand-in for HMS Game Service's PlayersClient.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

/**
 * HMS's PlayersClient also declares getCurrentPlayer and getGamePlayer; here they exist only on
 * PlayersClientImpl.
 */
public interface PlayersClient {
    void setGameTrialProcess(GameTrialProcess process);

    Task<String> submitPlayerEvent(String playerId, String transactionId, String eventType);

    Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId);

    Task<Void> savePlayerInfo(AppPlayerInfo info);
}
