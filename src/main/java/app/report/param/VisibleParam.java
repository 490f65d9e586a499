package app.report.param;

/**
 * The param of visibility value`value`
 */
public class VisibleParam extends ReportParam {

    public final boolean value;

    /**
     * The value is final and cannot change after construction.
     */
    public VisibleParam(boolean value) {
        this.value = value;
    }

}
