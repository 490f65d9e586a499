/*
 * ReportParam holding one immutable int offset, set only by the constructor.
 */
package app.report.param;

public class OffsetParam extends ReportParam {

    public final int value;

    public OffsetParam(int offset) {
        this.value = offset;
    }

}
