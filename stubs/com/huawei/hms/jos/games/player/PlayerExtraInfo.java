// Stand-in for HMS Game Service's PlayerExtraInfo.
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private final boolean realName;
    private final boolean adult;
    private final String playerId;
    private final int duration;

    public PlayerExtraInfo(boolean realName, boolean adult, String playerId, int duration) {
        this.realName = realName;
        this.adult = adult;
        this.playerId = playerId;
        this.duration = duration;
    }

    public boolean getIsRealName() {
        return realName;
    }

    public boolean getIsAdult() {
        return adult;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getPlayerDuration() {
        return duration;
    }
}
