/*
 * Holds two compile-time int constants, inlined into code that reads them.
 */
package app.foreground;

/**
 * 用于记录 自定义的通知标题/内容引用
 */
public final class TextResIds {
    public static final int titleResId = 2131820962;
    public static final int contentResId = 2131820963;
}
