/*
 * Reads one thermal zone directory through two shell runs. It cats the zone's type file and, only
 * when the type names a CPU or SoC zone, cats its temp file. It returns that text if it parses as
 * a number and null otherwise.
 */
package monitor.thermal;

import java.io.File;

public class ThermalZoneReader extends ShellCommand<String> {
    public final String zonePath;

    public ThermalZoneReader(String zonePath) {
        this.zonePath = zonePath;
    }

    @Override
    public CommandResult<String> parseResult(String result) {
        return new StringResult(result);
    }

    public boolean isCpuZone(String type) {
        // Case-sensitive substring match, so "cpu-0-0\t" and "soc_thermal\t" both pass.
        return type != null && (type.contains("cpu") || type.contains("soc_thermal"));
    }

    public boolean isValidTemperature(String temp) {
        if (temp == null || temp.isEmpty()) {
            return false;
        }
        
        try {
            // Float.parseFloat ignores the trailing tab from readOutput, so "45000\t" counts as
            // valid.
            Float.parseFloat(temp);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public CommandResult<String> execute() {
        SimpleCommand typeReader = new SimpleCommand("cat " + this.zonePath + File.separator + "type \n");
        CommandResult<String> typeResult = typeReader.execute();
        if (typeResult != null && typeResult.value != null) {
            boolean isCpuZone = isCpuZone(typeResult.value);
            if (isCpuZone) {
                SimpleCommand tempReader = new SimpleCommand("cat " + this.zonePath + File.separator + "temp \n");
                CommandResult<String> tempResult = tempReader.execute();
                boolean isValidTemperature = tempResult != null && typeResult.value != null && isValidTemperature(tempResult.value);
                if (isValidTemperature) {
                    // Returned as raw text with its trailing tab; converting the units is left to
                    // the caller.
                    return tempResult;
                }
            }
        }

        return null;
    }

    @Override
    public String buildCommand() {
        return null;
    }
}
