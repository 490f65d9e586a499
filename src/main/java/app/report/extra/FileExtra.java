/*
 * Empty ExtraBase subtype for files; it adds no fields or behavior.
 */
package app.report.extra;

public class FileExtra extends ExtraBase {

}
