/*
 * The two sides a bubble's content can be aligned toward.
 */
package app.bubble.window;

public enum BubbleSide {
    LEFT,
    RIGHT,
}
