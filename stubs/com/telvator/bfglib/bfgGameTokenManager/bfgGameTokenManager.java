// Stand-in for the game token service: the game's token is read from bfgSettings ("game_token").
package com.telvator.bfglib.bfgGameTokenManager;

import com.telvator.bfglib.bfgSettings;

/**
 * Hands out the game's token.
 */
public class bfgGameTokenManager {
    private static final String GAME_TOKEN_SETTING = "game_token";

    /**
     * Receives the game's token.
     */
    public interface GameTokenListener {
        void onGameTokenReceived(String gameToken);
    }

    /**
     * The listener gets the game's token. With no token set it is never called.
     */
    public static void waitForToken(GameTokenListener listener) {
        String gameToken = bfgSettings.getString(GAME_TOKEN_SETTING, null);
        if (gameToken != null) {
            listener.onGameTokenReceived(gameToken);
        }
    }
}
