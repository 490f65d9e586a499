/*
 * Immutable holder for a gameId and a cpId, both required to be non-null at construction and
 * exposed only through getters.
 */
package org.cocos2dx.lib;

import kotlin.jvm.internal.Intrinsics;

public final class GameInfo {
    private final String cpId;
    private final String gameId;

    public GameInfo(String gameId, String cpId) {
        Intrinsics.checkNotNullParameter(gameId, "gameId");
        Intrinsics.checkNotNullParameter(cpId, "cpId");
        this.gameId = gameId;
        this.cpId = cpId;
    }

    public final String getCpId() {
        return this.cpId;
    }

    public final String getGameId() {
        return this.gameId;
    }
}
