package app.avatar.model;

public class AvatarState extends AvatarBase {
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public AvatarState(String url, String key, String title, String customKey, boolean selected) {
        super(url, key, title, customKey);
        this.selected = selected;
    }

    /**
     * All base strings are empty and selected is false.
     */
    public AvatarState() {
        super("", "", "", "");
    }
}
