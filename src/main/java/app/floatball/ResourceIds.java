/*
 * Holds two public integer constants as fixed compile-time values.
 */
package app.floatball;

public final class ResourceIds {
      public static final int subTextColor = 2131034180;
      public static final int textColor = 2131034190;
}
