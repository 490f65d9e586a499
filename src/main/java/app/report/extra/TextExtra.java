/*
 * Empty ExtraBase subtype for text; it adds no fields or behavior.
 */
package app.report.extra;

public class TextExtra extends ExtraBase {

}
