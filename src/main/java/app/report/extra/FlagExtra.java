/*
 * ExtraBase subtype holding one mutable boolean flag, false until a caller sets it.
 */
package app.report.extra;

public class FlagExtra extends ExtraBase {

    public boolean flag;

}
