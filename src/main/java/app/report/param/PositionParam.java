package app.report.param;

/**
 * The param of position
 */
public class PositionParam extends ReportParam {

    public final int value;

    /**
     * Stores the position as given. Negative values are accepted.
     */
    public PositionParam(int position) {
        this.value = position;
    }

}
