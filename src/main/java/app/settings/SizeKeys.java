/*
 * Supplies the fixed prefix "size=" through a single static method.
 */
package app.settings;

public class SizeKeys {
    public static String getSizeKey() {
        return "size=";
    }
}
