/*
 * Abstract ReportParam for events: each subclass supplies its event name and JSON form.
 */
package app.report.param;

/**
 * 产生行为的上报事件
 */
public abstract class ReportEvent extends ReportParam {

    /**
     * Runs during ReportEvent construction, before subclass fields are initialized, so getName
     * must not depend on them.
     */
    public String name = getName();

    public abstract String getName();

    public abstract String toJson();

}
