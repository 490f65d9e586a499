package app.savedstate;

/**
 * Shared tag id; writer and readers of the owner tag must use this same key.
 */
public final class TagKeys {
    // View tag id under which the saved state owner is stored
    public static final int savedStateTagKey = 2131296948;
}
