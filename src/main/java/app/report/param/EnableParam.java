package app.report.param;

/**
 * The param of enable/disable value
 */
public class EnableParam extends ReportParam {

    /**
     * Final, so a changed enable state needs a new instance.
     */
    public final boolean value;

    public EnableParam(boolean enable) {
        this.value = enable;
    }

}
