package app.avatar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * String fields default to "" rather than null, and state to an empty list. Avatar starts null,
 * size starts at 0 and both flags start false.
 */
public class AvatarConfig {
    public String lang = "";
    public String path = "";
    public boolean enabled;
    public boolean active;
    public String savePath = "";
    public String servUrl = "";
    public String name = "";
    public String title = "";
    public String fileExt = "";
    public String hint = "";
    public String label = "";
    /**
     * setChannelSound passes this straight to the service, so it is still null there if never set.
     */
    public AvatarInfo avatar;
    public List<AvatarState> state = new ArrayList<>();
    public String secret = "";
    public String token = "";
    public int size;

    public void setActive(boolean answering) {
        this.active = answering;
    }

    public void setServerUrl(String serverUrl) {
        this.servUrl = serverUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSecret(String authToken) {
        this.secret = authToken;
    }

    public void setLang(String language) {
        this.lang = language;
    }

    /**
     * Keeps the caller's list reference, not a copy, and accepts null, which replaces the default
     * empty list.
     */
    public void setStates(List<AvatarState> states) {
        this.state = states;
    }

    public AvatarInfo getAvatar() {
        return avatar;
    }

    public int getSize() {
        return size;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads and writes the field fileExt, whatever the accessor name suggests.
     */
    public String getFilePath() {
        return fileExt;
    }

    public String getHint() {
        return hint;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    /**
     * Backed by the field servUrl. setServerUrl writes the same field.
     */
    public String getServerUrl() {
        return servUrl;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getLang() {
        return lang;
    }

    public List<AvatarState> getStates() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setAvatar(AvatarInfo decoration) {
        this.avatar = decoration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilePath(String localPath) {
        this.fileExt = localPath;
    }

    public void setHint(String message) {
        this.hint = message;
    }

    public void setPath(String avatarPath) {
        this.path = avatarPath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }
}
