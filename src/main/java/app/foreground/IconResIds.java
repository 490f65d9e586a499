/*
 * Holds one compile-time int constant, inlined into code that reads it.
 */
package app.foreground;

/**
 * 用于记录 自定义的icon引用
 */
public final class IconResIds {
    public static final int iconResId = 2131623937;

}
