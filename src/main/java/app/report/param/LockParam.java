package app.report.param;

/**
 * The param of lock option `value`
 */
public class LockParam extends ReportParam {

    /**
     * Final, so a different lock state needs a new instance.
     */
    public final boolean value;

    public LockParam(boolean locked) {
        this.value = locked;
    }

}
