/*
 * Implements the JS-to-native bridge for a running mini game. Each callback from the game is
 * logged and, where the native side has to act, forwarded to the Flutter host through
 * AndroidToFlutter. Queries that can be answered locally, such as room info, system info and
 * network type, return JSON or strings built from RunningGameInfo, GameConfig and GameManager.
 * Other answers are pushed back to the game: user info right away, and follow status, login and
 * mic results later through the singleton callbacks that call GameJsbHelper. Album export copies a
 * file only when both source and target resolve inside the app's storage folders.
 */
package app.game.jsb;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;

import app.core.common.display.DisplayUtils;
import game.flutter.AndroidToFlutter;
import game.config.GameConfig;
import game.config.RunningGameInfo;
import game.config.GameManager;
import app.download.VibrationHelper;
import app.log.Logger;
import bridge.jsb.JsbBridge;
import bridge.jsb.JsbModule;
import bridge.jsb.RunClientResult;
import app.storage.StorageHolder;
import app.shared.kit.base.util.FileUtils;
import app.shared.kit.base.util.StringUtils;

import com.dorratro.tt.gamebaselib.GameJsbHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameJsbDelegate implements JsbBridge {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "mini_game_jsb_delegate";

    public final Application application;
    /**
     * Holds the modules registered through addModule; getModules hands out this same list, not a
     * copy.
     */
    public final ArrayList<JsbModule> modules = new ArrayList<>();
    public final String gameConfig;

    public GameJsbDelegate(Application application) {
        this.application = application;
        this.gameConfig = "";
    }

    /**
     * 返回房间信息
     *
     * @return 房间信息
     */
    @Override
    public String getRoomInfo() throws JSONException {
        Logger.INSTANCE.info(TAG, "getRoomInfo");
        JSONObject result = new JSONObject();
        // The reply carries only the room type; for example, a room type of 2 yields
        // {"roomType":2}.
        result.put("roomType", RunningGameInfo.INSTANCE.getRoomType());
        String roomInfo = result.toString();
        return roomInfo;
    }

    /**
     * 旧版登录
     *
     * @param cpId
     * @param gameId
     */
    @Override
    public void login(String cpId, String gameId) {
        Logger.INSTANCE.info(TAG, "old login " + cpId + ", " + gameId);
    }

    /**
     * 游戏加载成功
     */
    @Override
    public void onGameLoadSuccess() {
        Logger.INSTANCE.info(TAG, "onGameLoadSuccess");
        AndroidToFlutter.instance.onGameLoadSuccess();
    }

    /**
     * 游戏加载中
     * @param progress 加载进度
     */
    @Override
    public void onGameLoading(int progress) {
        Logger.INSTANCE.info(TAG, "onGameLoading, progress:" + progress);
        AndroidToFlutter.instance.onGameLoading(progress);
    }

    @Override
    public void stopLoading() {
        Logger.INSTANCE.info(TAG, "stopLoading");
    }

    /**
     *  返回游戏启动信息
     */
    @Override
    public String getGameConfig() {
        return gameConfig;
    }

    @Override
    public String getNetworkType() {
        return GameManager.INSTANCE.getNetworkType();
    }

    /**
     * 大游戏准备完毕
     * @param gameInfo 游戏信息
     */
    @Override
    public void onReadyGame(String gameInfo) {
        Logger.INSTANCE.info(TAG, "onReadyGame gameInfo:" + gameInfo);
    }

    /**
     *  游戏开始
     * @param gameInfo 游戏信息
     */
    @Override
    public void onGameStart(String gameInfo) {
        Logger.INSTANCE.info(TAG, "onGameStart, gameInfo:" + gameInfo);
        AndroidToFlutter.instance.onGameStart();
    }

    /**
     *  上报游戏结果
     * @param info 游戏结果
     */
    @Override
    public void reportGameResult(String info) {
        Logger.INSTANCE.info(TAG, "reportGameResult, info:" + info);
    }

    /**
     *   设置房主状态
     * @param isPresenter 是否为房主
     */
    @Override
    public void setPresenterRole(boolean isPresenter) {
        Logger.INSTANCE.info(TAG, "setPresenterRole, isPresenter:" + isPresenter);
    }

    /**
     *  聊天框显示隐藏
     * @param enable  是否显示
     */
    @Override
    public void setChattingBoxEnable(boolean enable) {
        Logger.INSTANCE.info(TAG, "setChattingBoxEnable canChat:" + enable);
    }


    /**
     *   显示/隐藏房间成员麦位
     * @param show
     */
    @Override
    public void showMicViews(boolean show) {
        Logger.INSTANCE.info(TAG, "showMicViews shouldShow:" + show);
    }

    /**
     *  按钮点击
     * @param key
     */
    @Override
    public void onButtonClick(int key) {
        Logger.INSTANCE.debug(TAG, "onButtonClick " + key);
        AndroidToFlutter.instance.sdkButtonClicked(key);
    }

    @Override
    public void onGameAllReady() {
        Logger.INSTANCE.info(TAG, "onGameAllReady");
        AndroidToFlutter.instance.gameAllReady();
    }

    /**
     * Both onGameAllReady and this V2 variant end in the same gameAllReady call to Flutter.
     */
    @Override
    public void onGameAllReadyV2() {
        Logger.INSTANCE.debug(TAG, "onGameAllReadyV2");
        AndroidToFlutter.instance.gameAllReady();
    }

    /**
     *  设置是否可以说话
     * @param enable
     */
    @Override
    public void setTalkEnable(boolean enable) {
        Logger.INSTANCE.info(TAG, "setTalkEnable canTalk:" + enable);
        AndroidToFlutter.instance.setMyMicEnable(enable);
    }

    /**
     *  显示提示消息
     * @param content 消息
     */
    @Override
    public void showToast(String content) {
        Logger.INSTANCE.info(TAG, "showToast, content:" + content);
        AndroidToFlutter.instance.showToast(content);
    }

    /**
     *  震动
     * @param millis
     */
    @Override
    public void vibrate(int millis) {
        Logger.INSTANCE.info(TAG, "vibrate " + millis + " ms");
        // Zero is dropped before calling the helper, and a negative length is made positive, so
        // -100 and 100 both vibrate for 100 ms.
        if (millis == 0) {
            return;
        }
        VibrationHelper.INSTANCE.vibrate(application, Math.abs(millis), 40);
    }

    /**
     *   关注用户
     * @param openId 用户open id
     */
    @Override
    public void followUser(String openId) {
        Logger.INSTANCE.info(TAG, "followUser openId:" + openId);
        AndroidToFlutter.instance.followUser(openId);
    }

    /**
     *  获取我在大游戏热的信息
     */
    @Override
    public void getMyUserInfo() {
        // Nothing is returned; the profile map is wrapped by GameResult.createResult and pushed to
        // the game through GameJsbHelper.getMyUserInfoResult.
        Map hashMap = new HashMap();
        hashMap.put("nickName", GameConfig.INSTANCE.getNickName());
        hashMap.put("sex", GameConfig.INSTANCE.getSex());
        hashMap.put("headerUrl", GameConfig.INSTANCE.getHeaderUrl());
        String jsonString = GameResult.INSTANCE.createResult(hashMap).toJsonString();
        Logger.INSTANCE.info(TAG, "getMyUserInfo " + jsonString);
        GameJsbHelper.INSTANCE.getMyUserInfoResult(jsonString);
    }

    @Override
    public String getMyMicInfo() {
        Logger.INSTANCE.info(TAG, "getMyMicInfo");
        return "";
    }

    /***
     * 判断是否已经关注
     * @param openIdList
     */
    @Override
    public void isFollowUsers(String openIdList) {
        Logger.INSTANCE.info(TAG, "isFollowUsers openIdList:" + openIdList);
        try {
            // The argument must be a JSON array of ids. A string that is not one, or an element
            // getString rejects, lands in the catch, and the game gets a PARAM_ERROR reply instead
            // of a follow result.
            JSONArray openIds = new JSONArray(openIdList);
            ArrayList list = new ArrayList();
            // Copies the ids in order. The length check before the do-while keeps an empty array
            // from reading index 0, and an empty list is still sent on.
            int length = openIds.length();
            if (length > 0) {
                int next = 0;
                do {
                    int index = next;
                    next++;
                    list.add(openIds.getString(index));
                } while (next < length);
            }
            // The answer comes back later through FollowUsersCallback, not as a return value.
            AndroidToFlutter.instance.isFollowUsers(list, FollowUsersCallback.INSTANCE);
        } catch (Exception e) {
            Logger.INSTANCE.error(TAG, "isFollowUser failed", e);
            GameJsbHelper.INSTANCE.isFollowUsersResult(GameErrorCode.PARAM_ERROR.toJsonString());
        }
    }

    @Override
    public void getCurrentUserInfo() {
        // Follows the same push pattern as getMyUserInfo, with openId and permissionCode added.
        Map hashMap = new HashMap();
        hashMap.put("nickName", GameConfig.INSTANCE.getNickName());
        hashMap.put("sex", GameConfig.INSTANCE.getSex());
        hashMap.put("openId", GameConfig.INSTANCE.getOpenId());
        hashMap.put("headerUrl", GameConfig.INSTANCE.getHeaderUrl());
        hashMap.put("permissionCode", GameConfig.INSTANCE.getPermissionCode());
        String jsonString = GameResult.INSTANCE.createResult(hashMap).toJsonString();
        Logger.INSTANCE.info(TAG, "getCurrentUserInfo: " + jsonString);
        GameJsbHelper.INSTANCE.getCurrentUserInfoResult(jsonString);
    }

    /**
     *  加入游戏后回调
     * @param gameInfo 游戏信息
     */
    @Override
    public void onJoinGame(String gameInfo) {
        Logger.INSTANCE.info(TAG, "onJoinGame gameInfo:" + gameInfo);
    }

    /**
     *   显示指定openId用户信息卡片
     * @param info
     */
    @Override
    public void showUserInfoCard(String info) throws JSONException {
        Logger.INSTANCE.info(TAG, "showUserInfoCard info:" + info);
        // The argument may be a bare openId or a JSON object carrying one: {"openId":"a1"} becomes
        // a1, while a1 passes through unchanged. Any text containing the word openId is parsed, so
        // such text that is not valid JSON throws JSONException to the caller.
        if (info.contains("openId")) {
            info = new JSONObject(info).getString("openId");
        }
        AndroidToFlutter.instance.showCard(info);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * 导出到相册
     * @param path 文件路径
     */
    @Override
    public void savePathToAlbum(String path) {
        Logger.INSTANCE.info(TAG, "savePathToAlbum path:" + path);
        // The suffix keeps the dot: /x/y/shot.png gives .png, which becomes the extension of the
        // copied file. A path with no dot is rejected without calling the callback.
        int index = path.lastIndexOf('.');
        if (index < 0) {
            Logger.INSTANCE.info(TAG, "savePathToAlbum fail");
            return;
        }
        String substring = path.substring(index);
        saveImageToAlbum(path, substring, PhotoSavedCallback.INSTANCE);
    }

    @Override
    public RunClientResult runClientFunction(String message, String module, String function, String params, int callbackId) throws JSONException {
        // Dispatch by module and function name is delegated to the shared JsbBridge helper, with
        // this bridge passed as its first argument.
        return JsbBridge.JsbBridgeKt.invokeJsbFunction(this, message, module, function, params, callbackId);
    }

    @Override
    public void addModule(JsbModule module) {
        JsbBridge.JsbBridgeKt.addModule(this, module);
    }

    @Override
    public ArrayList<JsbModule> getModules() {
        return modules;
    }

    public final void saveImageToAlbum(String path, String suffix, Function2<? super Boolean, ? super String, Unit> callback) {
        // An empty path skips the copy and reports failure with the original path.
        if (!StringUtils.INSTANCE.isEmpty(path)) {
            String dir = StorageHolder.INSTANCE.getStoragePaths().getPictureDir();
            // The file name is img_ plus the current time in milliseconds plus the suffix, e.g.
            // img_<millis>.png. dir is joined without adding a separator, so the result relies on
            // getPictureDir ending with one.
            String fileName = "img_" + System.currentTimeMillis() + suffix;
            String target = dir + fileName;
            String rootDir = StorageHolder.INSTANCE.getStoragePaths().getRootDir();
            // Both checks run before copyFile: the source must resolve inside the storage root and
            // the target inside the picture folder. Only when both hold and the copy succeeds does
            // the callback get true with the new path; otherwise it gets false with the source
            // path.
            if (isInsideDir(new File(path), rootDir) && isInsideDir(new File(target), dir)
                    && FileUtils.copyFile(path, target)) {
                callback.invoke(Boolean.TRUE, target);
                return;
            } else {
                callback.invoke(Boolean.FALSE, path);
                return;
            }
        }
        callback.invoke(Boolean.FALSE, path);
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix test, so
     * /root/a/../../etc/x does not count as inside /root. If either path cannot be resolved, the
     * answer is false.
     */
    private static boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is appended so that a sibling with a longer name, such as /data/pics2
            // against /data/pics, does not match; the folder /data/pics itself is also not inside
            // by this test.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public final int getStatusBarHeight() {
        Resources r = application.getResources();
        int identifier = r.getIdentifier("status_bar_height", "dimen", "android");
        // Uses the platform's status_bar_height dimension when that resource exists, and otherwise
        // falls back to 22 dp converted to pixels.
        return identifier > 0 ? r.getDimensionPixelSize(identifier) : DisplayUtils.dpToPx(application, 22);
    }

    @Override
    public String getSystemInfoSync() throws JSONException {
        JSONObject systemInfo = new JSONObject();
        RunningGameInfo gameInfo = RunningGameInfo.INSTANCE;
        systemInfo.put("screenWidth", gameInfo.getScreenWidth());
        systemInfo.put("screenHeight", gameInfo.getScreenHeight());
        systemInfo.put("windowWidth", gameInfo.getWindowWidth());
        systemInfo.put("windowHeight", gameInfo.getWindowHeight());
        systemInfo.put("gameTop", gameInfo.getGameTop());
        systemInfo.put("gameBottom", gameInfo.getGameBottom());
        systemInfo.put("gameLeft", gameInfo.getGameLeft());
        systemInfo.put("gameRight", gameInfo.getGameRight());
        systemInfo.put("language", gameInfo.getLanguage());
        systemInfo.put("platform", "Android");
        // system carries the API level as a string, e.g. 33 becomes "33", not the release name.
        systemInfo.put("system", String.valueOf(Build.VERSION.SDK_INT));
        systemInfo.put("clientVersion", "1.0.0");
        systemInfo.put("model", Build.MODEL);
        systemInfo.put("brand", Build.MANUFACTURER);
        systemInfo.put("pixelRatio", gameInfo.getPixelRatio());
        systemInfo.put("appName", "ttchat");
        systemInfo.put("statusBarHeight", getStatusBarHeight());
        String infoString = systemInfo.toString();
        Logger.INSTANCE.info(TAG, "getSystemInfoSync " + infoString);
        return infoString;
    }

    @Override
    public void setVoiceMode(String info) {
        Logger.INSTANCE.info(TAG, "setVoiceMode info:" + info);
        try {
            JSONObject object = new JSONObject(info);
            // A missing mode sends mode 0 with no ids, and a mode without openIdList sends an
            // empty list. Any JSON error is only logged, so Flutter then receives no call at all.
            if (object.has("mode")) {
                int mode = object.getInt("mode");
                if (object.has("openIdList")) {
                    JSONArray openIds = object.getJSONArray("openIdList");
                    ArrayList list = new ArrayList();
                    int length = openIds.length();
                    if (length > 0) {
                        int next = 0;
                        do {
                            int index = next;
                            next++;
                            list.add(openIds.getString(index));
                        } while (next < length);
                    }
                    AndroidToFlutter.instance.setVoiceMode(mode, list);
                } else {
                    AndroidToFlutter.instance.setVoiceMode(mode, new ArrayList());
                }
            } else {
                AndroidToFlutter.instance.setVoiceMode(0, new ArrayList());
            }
        } catch (Exception e) {
            Logger.INSTANCE.error(TAG, "setVoiceMode failed", e);
        }
    }

    @Override
    public void loginV2(String cpId, String gameId) {
        Logger.INSTANCE.info(TAG, "login from native game " + gameId + ", cp " + cpId);
        // Both ids must be decimal integers: parseInt throws NumberFormatException for anything
        // else, which leaves RunningGameInfo unchanged and skips the Flutter login. On success the
        // ids are stored before login is requested, and the answer returns through
        // LoginV2Callback.
        RunningGameInfo.INSTANCE.setGameIds(Integer.parseInt(gameId), Integer.parseInt(cpId));
        AndroidToFlutter.instance.login(cpId, gameId, LoginV2Callback.INSTANCE);
    }

    @Override
    public void setUserValidatedInfo(String info) {
        Logger.INSTANCE.info(TAG, "setUserValidatedInfo");
        JSONObject object;
        try {
            object = new JSONObject(info);
        } catch (Exception e) {
            Logger.INSTANCE.error(TAG, "setUserValidatedInfo failed", e);
            return;
        }
        String token = object.optString("token");
        // -10000 marks a missing ret, and optInt also falls back to it when ret cannot be read as
        // a number. Example: {"ret":0,"token":"abc"} stores abc, {"token":"abc"} reports -10000,
        // and {"ret":5} reports 5.
        int ret = -10000;
        if (object.has("ret")) {
            ret = object.optInt("ret", -10000);
        }
        // The token is stored only when ret is 0 and it is not blank. Every other case
        // becomes a login error.
        if (ret == 0 && !StringsKt.isBlank(token)) {
            RunningGameInfo.INSTANCE.setToken(token);
            return;
        }
        AndroidToFlutter.instance.tokenError(ret, "token error");
    }

    @Override
    public void setModeInfo(String modeInfo) {
        Logger.INSTANCE.debug(TAG, "setModeInfo " + modeInfo);
        AndroidToFlutter androidToFlutter = AndroidToFlutter.instance;
        androidToFlutter.setExtRoomInfo(modeInfo);
    }

    @Override
    public void setResultListener() {
    }

    @Override
    public void getMic() {
        // The result arrives asynchronously through MicResultCallback, which pushes it to the
        // game.
        AndroidToFlutter.instance.getMic(MicResultCallback.INSTANCE);
    }

    @Override
    public void showRoomMessage(String content) {
    }

    /**
     * 游戏加载发生错误
     */
    @Override
    public void onGameLoadFail() {
        Logger.INSTANCE.info(TAG, "onGameLoadFail");
        AndroidToFlutter.instance.onGameLoadFail();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
