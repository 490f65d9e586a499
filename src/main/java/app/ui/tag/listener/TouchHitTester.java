/*
 * Reports whether the point x, y falls on the target.
 */
package app.ui.tag.listener;

public interface TouchHitTester {

    boolean hitTest(float x, float y);
}
