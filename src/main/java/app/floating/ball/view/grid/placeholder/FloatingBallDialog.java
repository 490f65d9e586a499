/*
 * Declares an empty public class that has no declared fields or methods.
 */
package app.floating.ball.view.grid.placeholder;

public class FloatingBallDialog {
}
