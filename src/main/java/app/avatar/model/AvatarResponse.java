/*
 * Describes one category of SoundEffect items together with its type, name, id, image url and
 * author. Only categoryName, categoryType and items have getters. authorId, authorName, categoryId
 * and categoryImageUrl are set through setters and can otherwise be reached only as public fields.
 */
package app.avatar.model;

import java.util.List;

/**
 * Plain mutable holder. Every field starts null, so getItems, getCategoryName and getCategoryType
 * may return null until their setters run.
 */
public class AvatarResponse {
    public String categoryType;
    public String authorName;
    public String categoryId;
    public String categoryImageUrl;
    public String categoryName;
    public List<SoundEffect> items;
    public String authorId;

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public List<SoundEffect> getItems() {
        return items;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryImageUrl(String categoryImageUrl) {
        this.categoryImageUrl = categoryImageUrl;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Keeps the caller's list itself, not a copy, so the response and the caller share later
     * changes.
     */
    public void setItems(List<SoundEffect> items) {
        this.items = items;
    }
}
