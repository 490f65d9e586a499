/*
 * ReportParam holding one immutable int count, set only by the constructor.
 */
package app.report.param;

public class CountParam extends ReportParam {

    public final int value;

    public CountParam(int value) {
        this.value = value;
    }

}
