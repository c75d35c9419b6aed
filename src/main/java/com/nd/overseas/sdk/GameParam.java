package com.nd.overseas.sdk;

/**
 * The game's role parameters for a bind or purchase page (the JSON object the game builds:
 * ClientGuid, Cooperation, GameType, Language, GameArea, ServerId, RoleId, ClientType).
 */
public class GameParam {
    private final String json;

    public GameParam(String json) {
        this.json = json;
    }

    /** The parameters as the game gave them, sent unchanged to the server. */
    public String getJson() {
        return json;
    }
}
