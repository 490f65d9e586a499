/*
 * ReportParam holding one immutable boolean focus value, set only by the constructor.
 */
package app.report.param;

public class FocusParam extends ReportParam {

    public final boolean value;

    public FocusParam(boolean isFocused) {
        this.value = isFocused;
    }

}
