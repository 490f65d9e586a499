/*
 * ExtraBase subtype holding one boolean that is fixed at construction.
 */
package app.report.extra;

public class ToggleExtra extends ExtraBase {

    public final boolean enabled;

    public ToggleExtra(boolean isEnabled) {
        this.enabled = isEnabled;
    }

}
