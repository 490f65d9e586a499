/*
 * Finds a CPU temperature in degrees by running shell commands. It lists each of two sysfs thermal
 * directories, and for each thermal_zone entry in a listing it runs a ThermalZoneReader. That
 * reader gives back the zone's temperature text only for CPU or SoC zones. The first such text is
 * turned into a float and returned; null means no directory gave a reading.
 */
package monitor.thermal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuTemperatureReader extends ShellCommand<Float> {
    /**
     * Scanned in this order, so a reading found under the first path ends the search.
     */
    public final String[] thermalPaths = {"/sys/devices/virtual/thermal/", "/sys/class/thermal/"};

    @Override
    public CommandResult<Float> parseResult(String result) {
        try {
            float value = Float.parseFloat(result);
            return new FloatResult(value);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        
        return null;
    }

    public final Map<String, SimpleCommand> getThermalZones() {
        // LinkedHashMap keeps the thermalPaths order for the loop in execute.
        Map<String, SimpleCommand> result = new LinkedHashMap<>();
        for (String path : thermalPaths) {
            // The trailing newline is kept as is, because SimpleCommand adds one only when it is
            // missing.
            result.put(path, new SimpleCommand("ls " + path + " \n"));
        }
        return result;
    }

    @Override
    public CommandResult<Float> execute() {
        Map<String, SimpleCommand> thermalZones = getThermalZones();
        for (Map.Entry<String, SimpleCommand> entry : thermalZones.entrySet()) {
            SimpleCommand command = entry.getValue();
            String path = entry.getKey();

            CommandResult<String> commandResult = command.execute();
            // An IOException inside SimpleCommand leaves the value null; that directory is then
            // skipped.
            if (commandResult == null || commandResult.value == null) {
                continue;
            }

            if (!commandResult.value.isEmpty()) {
                // readOutput joins lines with tabs, so the pattern picks each zone name out of the
                // single tab-joined listing; \d* also lets a bare thermal_zone match.
                Pattern thermalZonePattern = Pattern.compile("thermal_zone\\d*");
                Matcher thermalZoneMatcher = thermalZonePattern.matcher(commandResult.value);
                
                while (thermalZoneMatcher.find()) {
                    // For example, /sys/class/thermal/ plus thermal_zone3 gives
                    // /sys/class/thermal/thermal_zone3.
                    String thermalZone = path + thermalZoneMatcher.group();
                    ThermalZoneReader thermalZoneReader = new ThermalZoneReader(thermalZone);
                    CommandResult<String> thermalZoneResult = thermalZoneReader.execute();
                    
                    // Non-CPU zones and non-numeric temps come back null, so the scan moves on to
                    // the next zone.
                    if (thermalZoneResult == null || thermalZoneResult.value == null) {
                        continue;
                    }
                    
                    // Values without a decimal point and of more than two digits (the tab that ShellCommand
                    // appends not counted) are in millidegrees.
                    if (thermalZoneResult.value.contains(".")) {
                        return new FloatResult(Float.parseFloat(thermalZoneResult.value));
                        
                    } else if (thermalZoneResult.value.trim().length() > 2) {
                        // For example, "45000\t" trims to five characters, so 45000 / 1000 gives
                        // 45.0; Float.parseFloat itself ignores the surrounding whitespace.
                        return new FloatResult(Float.parseFloat(thermalZoneResult.value) / 1000);
                        
                    } else {
                        // For example, "45\t" trims to two characters and is taken as whole
                        // degrees.
                        return new FloatResult(Float.parseFloat(thermalZoneResult.value));
                    }
                }
            }

        }

        // Reached when no listing yields a CPU zone with a numeric temperature.
        return null;
    }

    @Override
    public String buildCommand() {
        return null;
    }
}
