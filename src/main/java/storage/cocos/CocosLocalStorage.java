/*
 * Key-value storage for the game now running in the Cocos engine. Each call reads the current
 * GameInfo and uses a store named from its game id and cp id, so one game's items are kept apart
 * from another's. When no game info is set, a call only logs and returns, and getItem returns
 * null.
 */
package storage.cocos;

import app.util.lib.base.tools.SystemPropertyUtils;

import app.log.Logger;

import kotlin.jvm.internal.Intrinsics;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GameInfo;

public final class CocosLocalStorage {
    public static final CocosLocalStorage INSTANCE = new CocosLocalStorage();

    public final void clearAll() {
        GameInfo gameInfo = Cocos2dxHelper.getCurrentGameInfo();
        if (gameInfo == null) {
            Logger.INSTANCE.log("CocosLocalStoragePao", "clear cocos items, but gameInfo is null");
            return;
        }
        // For example, game id 12 and cp id 7 give "cocos_12_7"; clearAll empties only that game's
        // store.
        final String cocosKey = "cocos_" + gameInfo.getGameId() + '_' + gameInfo.getCpId();
        SystemPropertyUtils.getStore(cocosKey).clear();
        Logger.INSTANCE.log("CocosLocalStoragePao", "clear cocos items, cocosKey:" + cocosKey);
    }

    public final String getItem(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        GameInfo gameInfo = Cocos2dxHelper.getCurrentGameInfo();
        if (gameInfo == null) {
            Logger.INSTANCE.log("CocosLocalStoragePao", "get cocos item, but gameInfo is null, key:" + key);
            return null;
        }
        // The key is rebuilt on each call, so a game switch between calls moves reads to the new
        // game's store.
        final String cocosKey = "cocos_" + gameInfo.getGameId() + '_' + gameInfo.getCpId();
        String value = SystemPropertyUtils.getStore(cocosKey).getString(key);
        Logger.INSTANCE.log("CocosLocalStoragePao", "get cocos item, cocosKey:" + cocosKey + ", key:" + key + ", value:" + value);
        return value;
    }

    public final void removeItem(String key) {
        // A null key throws here, before the game info is read.
        Intrinsics.checkNotNullParameter(key, "key");
        GameInfo gameInfo = Cocos2dxHelper.getCurrentGameInfo();
        if (gameInfo == null) {
            Logger.INSTANCE.log("CocosLocalStoragePao", "remove cocos item, but gameInfo is null, key:" + key);
            return;
        }
        final String cocosKey = "cocos_" + gameInfo.getGameId() + '_' + gameInfo.getCpId();
        SystemPropertyUtils.getStore(cocosKey).remove(key);
        Logger.INSTANCE.log("CocosLocalStoragePao", "remove cocos item, cocosKey:" + cocosKey + ", key:" + key);
    }

    public final void setItem(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A null value throws instead of being stored; removeItem is the way to delete a key.
        Intrinsics.checkNotNullParameter(value, "value");
        GameInfo gameInfo = Cocos2dxHelper.getCurrentGameInfo();
        if (gameInfo == null) {
            Logger.INSTANCE.log("CocosLocalStoragePao", "save cocos item, but gameInfo is null, key:" + key + ", value:" + value);
            return;
        }
        final String cocosKey = "cocos_" + gameInfo.getGameId() + '_' + gameInfo.getCpId();
        // Logged before the write, so the entry appears even if putString throws.
        Logger.INSTANCE.log("CocosLocalStoragePao", "save cocos item, cocosKey:" + cocosKey + ", key:" + key + ", value:" + value);
        SystemPropertyUtils.getStore(cocosKey).putString(key, value);
    }
}
