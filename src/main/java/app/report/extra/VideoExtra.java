/*
 * Empty ExtraBase subtype for video; it adds no fields or behavior.
 */
package app.report.extra;

public class VideoExtra extends ExtraBase {

}
