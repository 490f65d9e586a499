package app.report.param;

/**
 * The param of name
 */
public class NameParam extends ReportParam {

    public String value;

    /**
     * Null is accepted, and the field stays public and reassignable.
     */
    public NameParam(String value) {
        this.value = value;
    }

}
