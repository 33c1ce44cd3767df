// Stand-in for HMS Game Service's Player.
package com.huawei.hms.jos.games.player;

public class Player {
    public String playerId;
    public String displayName;
    public String openId;
    public String accessToken;
    public String playerSign;
    public String signTs;
    public int level;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPlayerSign() {
        return playerSign;
    }

    public String getSignTs() {
        return signTs;
    }

    public int getLevel() {
        return level;
    }
}
