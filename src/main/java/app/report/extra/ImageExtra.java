/*
 * Empty ExtraBase subtype for images; it adds no fields or behavior.
 */
package app.report.extra;

public class ImageExtra extends ExtraBase {

}
