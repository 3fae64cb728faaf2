/*
 * Builds a temporary project folder holding a session log with one origin update and two photos,
 * plus a GNSS positions CSV. It runs ZenriVikExporter.run over them with the GPS position source
 * and checks four things: the returned flag, the sizes of the exporter's location arrays, the line
 * counts of the CSVs written into the output folder, and that the log file repeats the exporter's
 * logs array line for line.
 */
package zenrivik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.gardelio.location.LocationSources.PositionSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import midedex.log.SessionLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The geo-registration step of the save: a session log with two photos and the origin, and the
 * GNSS positions file, go through the native library (its stand-in in stubs/native) and come back
 * as the location CSVs and the library's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenriVikExporterTest {

    @Test
    public void loggedSessionIsRegisteredAndWritten() throws Exception {
        File dir = Files.createTempDirectory("project").toFile();
        File log = new File(dir, "catchLog.ndjson");
        // The %s slot is the fourth value of the first matrix row, so the two photos differ only
        // there (0 and 2); every other entry stays fixed, including the 0.5 in the second row.
        String pose = "[1,0,0,%s, 0,1,0,0.5, 0,0,1,0, 0,0,0,1]";
        Files.write(log.toPath(), List.of(
                "{\"gpsOriginUpdate\":{\"time\":10.0,\"latitude\":46.5,\"longitude\":6.6,\"altitude\":400.0,"
                        + "\"x\":0.0,\"y\":0.0,\"z\":0.0}}",
                "{\"photoTaken\":{\"time\":11.0,\"imageName\":\"Image_000001.jpg\",\"transformMatrix\":"
                        + String.format(pose, "0") + ",\"gps\":{\"latitude\":46.5,\"longitude\":6.6,\"altitude\":400.5}}}",
                "{\"photoTaken\":{\"time\":12.0,\"imageName\":\"Image_000002.jpg\",\"transformMatrix\":"
                        + String.format(pose, "2") + ",\"gps\":{\"latitude\":46.5,\"longitude\":6.6,\"altitude\":400.5}}}"),
                StandardCharsets.UTF_8);
        File gps = new File(dir, "gps_positions.csv");
        // Four data rows at 10, 11, 12 and 12.5 s; only the last one carries a seventh field,
        // NETWORK_PROVIDER.
        Files.write(gps.toPath(), List.of(
                "Timestamp,GPSLatitude,GPSLongitude,GPSAltitude,HorizontalAccuracy,VerticalAccuracy",
                "10.0,46.50001,6.60001,401.0,3.0,4.0",
                "11.0,46.50001,6.60002,401.0,3.0,4.0",
                "12.0,46.50001,6.60004,401.0,3.0,4.0",
                "12.5,46.50001,6.60004,401.0,3.0,4.0,NETWORK_PROVIDER"),
                StandardCharsets.UTF_8);
        // The run writes its CSVs and log file into this folder.
        File out = new File(dir, "gps");
        out.mkdirs();

        ZenriVikExporter exporter = new ZenriVikExporter();
        boolean processed = exporter.run(out, gps, new SessionLog(RuntimeEnvironment.getApplication(), log),
                PositionSource.GPS, false);

        assertTrue(processed);
        // Three raw locations from the four CSV rows, and two fitted ones, one for each photoTaken
        // line.
        assertEquals(3, exporter.locationsGpsRaw.length);
        assertEquals(2, exporter.locationsArFitted.length);
        List<String> ar = Files.readAllLines(new File(out, "_locations_ar.csv").toPath());
        // One header line plus one line per photo, in log order.
        assertEquals(3, ar.size());
        assertTrue(ar.get(1).contains("Image_000001.jpg") && ar.get(2).contains("Image_000002.jpg"));
        assertEquals(3, Files.readAllLines(new File(out, "_locations_gps_fit.csv").toPath()).size());
        assertEquals(2, Files.readAllLines(new File(out, "_matic_locations_gps_ar_corrected.csv").toPath()).size());
        // Compared in order, so the file must hold exactly the logs entries and nothing more.
        assertArrayEquals(exporter.logs,
                Files.readAllLines(new File(out, "midedex_gps_logs.txt").toPath()).toArray(new String[0]));
    }
}
