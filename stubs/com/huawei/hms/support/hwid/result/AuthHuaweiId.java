// Stand-in for HMS's AuthHuaweiId: a signed-in account and the game player it plays as.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.jos.games.player.Player;

public class AuthHuaweiId {
    public final String displayName;
    public final Player player;

    public AuthHuaweiId(String displayName, Player player) {
        this.displayName = displayName;
        this.player = player;
    }

    public String getDisplayName() {
        return displayName;
    }
}
