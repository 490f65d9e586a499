/*
 * Carries the sound-effect, reply and avatar settings that FloatingBallController.setChannelSound
 * hands to the service. That method reads avatar, hasSound and color directly and passes the whole
 * object to showSoundEffectBubble. Every field is public, so the getters and setters are only one
 * way to reach them.
 */
package app.avatar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * String fields default to "" rather than null, and replyUsers to an empty list.
 * Avatar starts null, color starts at 0 and both flags start false.
 */
public class AvatarConfig {
    public String url = "";
    public String sendUid = "";
    /**
     * Read through hasSound(), which shares the field's name; together with color it becomes the
     * two arguments of the service's setChannelSound.
     */
    public boolean hasSound;
    public boolean soundEffectShow;
    public String effectType = "";
    public String soundReplyId = "";
    public String soundEffectId = "";
    public String messageId = "";
    public String replyBtnShow = "";
    public String replyMessageId = "";
    public String soundEffectContent = "";
    /**
     * setChannelSound passes this straight to the service, so it is still null there if never set.
     */
    public AvatarInfo avatar;
    /**
     * Starts as an empty mutable list, but setReplyUsers swaps in whatever list is passed, null
     * included.
     */
    public List<AvatarState> replyUsers = new ArrayList<>();
    public String soundReplyUrl = "";
    public String soundReplyName = "";
    /**
     * Passed unchanged with hasSound to setChannelSound; it is a separate field from the color
     * inside avatar, so the two can hold different values.
     */
    public int color;

    public void setSoundEffectShow(boolean soundEffectShow) {
        this.soundEffectShow = soundEffectShow;
    }

    public void setSoundReplyId(String soundReplyId) {
        this.soundReplyId = soundReplyId;
    }

    public void setSoundReplyName(String soundReplyName) {
        this.soundReplyName = soundReplyName;
    }

    public void setSoundReplyUrl(String soundReplyUrl) {
        this.soundReplyUrl = soundReplyUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list show through
     * getReplyUsers.
     */
    public void setReplyUsers(List<AvatarState> replyUsers) {
        this.replyUsers = replyUsers;
    }

    public AvatarInfo getAvatar() {
        return avatar;
    }

    public int getColor() {
        return color;
    }

    public String getEffectType() {
        return effectType;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getReplyBtnShow() {
        return replyBtnShow;
    }

    public String getReplyMessageId() {
        return replyMessageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public String getSoundEffectContent() {
        return soundEffectContent;
    }

    public String getSoundEffectId() {
        return soundEffectId;
    }

    public String getSoundReplyId() {
        return soundReplyId;
    }

    public String getSoundReplyName() {
        return soundReplyName;
    }

    public String getSoundReplyUrl() {
        return soundReplyUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<AvatarState> getReplyUsers() {
        return replyUsers;
    }

    public boolean hasSound() {
        return hasSound;
    }

    public boolean isSoundEffectShow() {
        return soundEffectShow;
    }

    /**
     * The value set here is what setChannelSound forwards to the service's setAvatar, whether it
     * runs at once or from the queue.
     */
    public void setAvatar(AvatarInfo avatar) {
        this.avatar = avatar;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public void setHasSound(boolean hasSound) {
        this.hasSound = hasSound;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReplyBtnShow(String replyBtnShow) {
        this.replyBtnShow = replyBtnShow;
    }

    public void setReplyMessageId(String replyMessageId) {
        this.replyMessageId = replyMessageId;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public void setSoundEffectContent(String soundEffectContent) {
        this.soundEffectContent = soundEffectContent;
    }

    public void setSoundEffectId(String soundEffectId) {
        this.soundEffectId = soundEffectId;
    }
}
