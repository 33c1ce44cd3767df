// Stand-in for HMS Game Service's Games.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.player.PlayersClientImpl;

/**
 * Both getters ignore the activity; HMS builds each client for it.
 */
public class Games {
    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClientImpl();
    }

    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient();
    }
}
