/*
 * Resolves the on-disk locations a Cocos game uses and stages the native JS engine scripts into a
 * downloaded game's folder. Every path is built under the StorageHolder root. getGameResourceDir
 * and getGamewpDir create their folder on each call and return it with a trailing slash. Class
 * initialization points the Cocos2d-x writable path at the gamewp folder, so that folder exists
 * once INSTANCE is first touched. isFileValid checks a downloaded file against its expected MD5,
 * and copyJSBEngineFilesToGame validates each bundled asset's checksum before copying it into the
 * folder that getGameDir names.
 */
package app.game.jsb;

import android.content.Context;

import game.config.GameManager;
import app.log.Logger;
import app.storage.StorageHolder;
import app.push.analytic.xm.ContextHolder;
import app.shared.kit.base.util.FileUtils;
import app.shared.kit.base.util.Md5Utils;

import java.io.File;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class CocosGameFiles {
    /**
     * Static initializers run in source order, so INSTANCE is already set when the static block
     * below calls getGamewpDir on it.
     */
    public static final CocosGameFiles INSTANCE = new CocosGameFiles();

    static {
        // 初始化可写目录
        Cocos2dxHelper.setWritablePath(INSTANCE.getGamewpDir());
    }

    /**
     * 游戏文件是否有效（已下载完整）
     * @param md5      文件md5
     * @param filePath 文件路径
     */
    public final boolean isFileValid(String md5, String filePath) {
        // A missing file and a file whose MD5 differs both return false; only the log message
        // tells the two cases apart.
        if (new File(filePath).exists()) {
            if (Md5Utils.checkFile(md5, filePath)) {
                return true;
            }
            Logger.INSTANCE.info("mini_game_cocos_helper", filePath + "被损坏");
            return false;
        }
        Logger.INSTANCE.info("mini_game_cocos_helper", filePath + "缺失");
        return false;
    }

    /**
     * 拷贝JSBEngine文件到Game目录下
     * @param gameLocalPath 游戏本地目录地址
     * @return 拷贝结果
     */
    public final boolean copyJSBEngineFilesToGame(String gameLocalPath) {
        Context context = ContextHolder.getContextRef().get();
        Logger.INSTANCE.info("mini_game_cocos_helper", "copyJSBEngineFileToGame begin");
        // gameLocalPath is joined by plain concatenation, so it must end with a separator, as
        // getGameDir's result does.
        File jsbFile = new File(gameLocalPath + "src/cocos2d-jsb.js");
        File parentFile = jsbFile.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        Logger.INSTANCE.debug("mini_game_cocos_helper", "copyJSBEngine File exists " + jsbFile.exists());
        GameManager gameManager = GameManager.INSTANCE;
        String jsbPath = gameManager.getCocosJsPath();
        try {
            InputStream jsbStream = context.getAssets().open(jsbPath);
            // The bundled asset is checked against a fixed checksum before it is copied; a
            // mismatch or an error while opening or reading it makes the method return false
            // before the copy.
            if (!Md5Utils.checkStream("ee6bacee133b9fe97a6c07725fc6c152", jsbStream)) {
                Logger.INSTANCE.info("mini_game_cocos_helper", "assets cocos2d-jsb.js 校验出错");
                return false;
            }
        } catch (Exception e) {
            Logger.INSTANCE.error("mini_game_cocos_helper", "validate assets cocos2d-jsb.js failed", e);
            return false;
        }
        FileUtils.copyAsset(context, jsbPath, jsbFile);
        File adapterDir = new File(gameLocalPath + "jsb-adapter");
        if (!adapterDir.exists()) {
            adapterDir.mkdir();
        }
        // The old jsb-engine.js is removed before the new asset is validated, so a failed
        // validation returns false with cocos2d-jsb.js already copied and no jsb-engine.js in
        // place.
        File engineFile = new File(gameLocalPath + "jsb-adapter/jsb-engine.js");
        if (engineFile.exists()) {
            engineFile.delete();
        }
        String engine = gameManager.getEngineJsPath();
        try {
            InputStream engineStream = context.getAssets().open(engine);
            if (!Md5Utils.checkStream("d9d0812d6f8437a70d4cd8279a784f14", engineStream)) {
                Logger.INSTANCE.info("mini_game_cocos_helper", "assets jsb-engine.js 校验出错");
                return false;
            }
        } catch (Exception e) {
            Logger.INSTANCE.error("mini_game_cocos_helper", "validate assets jsb-engine.js failed", e);
            return false;
        }
        FileUtils.copyAsset(context, engine, engineFile);
        Logger.INSTANCE.info("mini_game_cocos_helper", "copyJSBEngineFileToGame end");
        return true;
    }

    /**
     * 临时文件保存地址
     */
    public final String getTempZipPath(String gameId, String gameVersion) {
        // Example: gameId 12 and version 3 give <root>package/12_3_temp.zip, which sits beside the
        // game folders rather than inside one.
        return getGameResourceDir() + gameId + "_" + gameVersion + "_temp.zip";
    }

    /**
     * 获取游戏资源根目录
     */
    public final String getGameResourceDir() {
        // Each call checks for the folder, creates it if needed and logs it, so the returned path
        // is usable right away.
        String dir = StorageHolder.INSTANCE.getStoragePaths().getRootDir() + "package/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        Logger.INSTANCE.info("mini_game_cocos_helper", "tgameResourceDir path = " + dir);
        return dir;
    }

    /**
     * 获取游戏目录绝对地址
     */
    public final String getGameDir(String gameId, String gameVersion) {
        // The folder name is the MD5 of gameId_version, so each id and version pair gets its own
        // folder; for example, 12 and 3 hash the string 12_3. The trailing separator lets callers
        // append relative paths directly.
        return getGameResourceDir() + Md5Utils.md5(gameId + "_" + gameVersion) + File.separator;
    }

    /**
     * 获取gamewp目录
     */
    public final String getGamewpDir() {
        String dir = StorageHolder.INSTANCE.getStoragePaths().getRootDir() + "gamewp/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        Logger.INSTANCE.info("mini_game_cocos_helper", "tgameResourceDir path = " + dir);
        return dir;
    }

    /**
     * Unlike the other paths, this one has no trailing slash, and its folder is not created here.
     */
    public final String getTtJsDir() {
        return StorageHolder.INSTANCE.getStoragePaths().getRootDir() + "ttJs";
    }

}
