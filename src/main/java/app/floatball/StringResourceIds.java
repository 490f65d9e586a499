/*
 * Holds one public integer constant as a fixed compile-time value.
 */
package app.floatball;

public final class StringResourceIds {
      public static final int stringIdA = 2131886170;
}
