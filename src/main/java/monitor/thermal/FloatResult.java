/*
 * CommandResult holding a Float, built by CpuTemperatureReader.
 */
package monitor.thermal;

public class FloatResult extends CommandResult<Float> {
    public FloatResult(Float value) {
        super(value);
    }
}
