/*
 * Empty ExtraBase subtype for audio; it adds no fields or behavior.
 */
package app.report.extra;

public class AudioExtra extends ExtraBase {
}
