package app.avatar.model;

public class AvatarWithExtras extends AvatarBase {
    public String cover;
    public String thumb;
    public String source;

    /**
     * Adds cover, thumb and source. Note that customKey is the last constructor argument here.
     */
    public AvatarWithExtras(String url, String key, String title, String cover, String thumb, String source, String customKey) {
        super(url, key, title, customKey);
        this.cover = cover;
        this.thumb = thumb;
        this.source = source;
    }

    public String getCover() {
        return cover;
    }

    public String getSource() {
        return source;
    }

    public String getThumb() {
        return thumb;
    }
}
