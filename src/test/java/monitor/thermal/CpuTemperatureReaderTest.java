package monitor.thermal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CpuTemperatureReaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // One CPU zone laid out as under /sys/class/thermal, read through the shell as on a device.
    private float read(String temp) throws Exception {
        File zone = new File(tmp.newFolder(), "thermal_zone0");
        zone.mkdir();
        Files.write(new File(zone, "type").toPath(), "cpu-thermal\n".getBytes());
        Files.write(new File(zone, "temp").toPath(), (temp + "\n").getBytes());
        CpuTemperatureReader reader = new CpuTemperatureReader();
        reader.thermalPaths[0] = zone.getParent() + "/";
        return reader.execute().value;
    }

    @Test public void readsDegreesMillidegreesAndDecimals() throws Exception {
        assertEquals(45f, read("45"), 0f);
        assertEquals(45f, read("45000"), 0f);
        assertEquals(45.5f, read("45.5"), 0f);
    }
}
