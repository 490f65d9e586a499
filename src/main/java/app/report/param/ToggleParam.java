/*
 * ReportParam holding a mutable boolean value set at construction.
 */
package app.report.param;

public class ToggleParam extends ReportParam {

    public boolean value;

    public ToggleParam(boolean flag) {
        this.value = flag;
    }

}
