package app.avatar.model;

public class AvatarDetail extends AvatarBase {
    public String thumb;
    public String cover;

    /**
     * Here customKey comes before thumb and cover, unlike AvatarWithExtras.
     */
    public AvatarDetail(String url, String key, String title, String customKey, String thumb, String cover) {
        super(url, key, title, customKey);
        this.cover = cover;
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCover() {
        return cover;
    }
}
