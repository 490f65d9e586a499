/*
 * Holds one quick-chat effect: an id, name and category fixed at construction, plus mutable type,
 * URL and sound-reply fields filled in afterwards through setters. Two getters return the same
 * name field.
 */
package app.avatar.model;

/**
 * One quick-chat sound effect (a sound or a picture) as Dart describes it. Its readers use other
 * names for two fields: getTitle/getExtStr give the name, getType the category name.
 */
public class SoundEffect {
    public final String id;
    public final String name;
    public final String categoryName;
    /**
     * Each of these fields stays null until its setter is called.
     */
    public String effectType;
    public String url;
    public String soundReplyId;
    public String soundReplyUrl;
    public String soundReplyName;

    public SoundEffect(String id, String name, String categoryName) {
        this.id = id;
        this.name = name;
        this.categoryName = categoryName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    /**
     * Returns the same value as getTitle.
     */
    public String getExtStr() {
        return name;
    }

    public String getType() {
        return categoryName;
    }

    public String getEffectType() {
        return effectType;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSoundReplyId() {
        return soundReplyId;
    }

    public void setSoundReplyId(String soundReplyId) {
        this.soundReplyId = soundReplyId;
    }

    public String getSoundReplyUrl() {
        return soundReplyUrl;
    }

    public void setSoundReplyUrl(String soundReplyUrl) {
        this.soundReplyUrl = soundReplyUrl;
    }

    public String getSoundReplyName() {
        return soundReplyName;
    }

    public void setSoundReplyName(String soundReplyName) {
        this.soundReplyName = soundReplyName;
    }
}
