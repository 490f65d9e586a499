/*
 * ReportParam holding a mutable int state, readable directly or through getValue().
 */
package app.report.param;

public class StateParam extends ReportParam {

    public int value;

    public StateParam(int state) {
        this.value = state;
    }

    public int getValue() {
        return value;
    }
}
