package app.shared.kit.base.util;

public final class StringUtils {

    public static final StringUtils INSTANCE = new StringUtils();
    public static final StringUtils instance = INSTANCE;

    public final boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public final boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    // Valid means not blank.
    public static boolean isValid(String text) {
        return !INSTANCE.isBlank(text);
    }
}
