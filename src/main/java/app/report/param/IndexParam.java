package app.report.param;

/**
 * The param of index
 */
public class IndexParam extends ReportParam {

    public final int value;

    /**
     * Stores the index as given. Negative values are not rejected.
     */
    public IndexParam(int index) {
        this.value = index;
    }

}
