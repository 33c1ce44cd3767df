// Stands in for the game-security library's WUA info listener (com.gamesec).
package com.gamesec;

import java.util.Map;

public interface IWUAInfoInitListener {
    void onWUAInfoInitFinished(Map<String, String> info);
}
