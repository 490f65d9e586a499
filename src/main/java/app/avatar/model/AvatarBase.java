package app.avatar.model;

public class AvatarBase {
    public String title;
    public String key;
    public String url;
    public String customKey;

    public String getKey() {
        return key;
    }

    public AvatarBase(String url, String key, String title, String customKey) {
        this.url = url;
        this.key = key;
        this.title = title;
        this.customKey = customKey;
    }

    /**
     * Plain concatenation: key "a" and customKey "b" give "a&custom_key=b". A null customKey
     * yields the text "null".
     */
    public String getKeyWithCustom() {
        return this.key + "&custom_key=" + this.customKey;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setKey(String pin) {
        this.key = pin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
