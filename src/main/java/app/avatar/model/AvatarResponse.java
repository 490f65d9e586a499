package app.avatar.model;

import java.util.List;

/**
 * Plain mutable holder. Every field starts null, so getItems, getImageUrl and getShareUrl may
 * return null until their setters run.
 */
public class AvatarResponse {
    public String shareUrl;
    public String description;
    public String thumbKey;
    public String caption;
    public String imageUrl;
    public List<SoundEffect> items;
    public String sessionKey;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<SoundEffect> getItems() {
        return items;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDescription(String badge) {
        this.description = badge;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public void setCaption(String status) {
        this.caption = status;
    }

    public void setImageUrl(String state) {
        this.imageUrl = state;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Stores the given list reference itself, so later changes by the caller show through.
     */
    public void setItems(List<SoundEffect> items) {
        this.items = items;
    }
}
