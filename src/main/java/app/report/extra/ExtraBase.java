/*
 * Empty common supertype that the typed extra classes in this package extend.
 */
package app.report.extra;

public class ExtraBase {
}
