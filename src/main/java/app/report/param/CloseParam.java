/*
 * ReportParam with no fields, so its type alone carries the meaning.
 */
package app.report.param;

public class CloseParam extends ReportParam {
}
