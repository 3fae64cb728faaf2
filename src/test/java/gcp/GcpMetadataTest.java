/*
 * Writes a ground control point to a JSON file through GcpMetadata, then reads it back through a
 * second instance on the same file. Every asserted value must therefore survive the file, not just
 * the writer's memory. A record that was never written must read as null.
 */
package gcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.dialogs.AxesOrientationDialog.AxesOrientation;
import app.gcp4.ImportedPoint;
import app.geo.AxisUnit;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A point written to its JSON record reads back as the point screens read it. */
@RunWith(RobolectricTestRunner.class)
public class GcpMetadataTest {

    @Test
    public void importedPointRoundTripsThroughItsRecord() throws Exception {
        File file = new File(Files.createTempDirectory("gcp").toFile(), "P1.json");
        GcpMetadata metadata = new GcpMetadata(file);
        // The last two numbers come back as the horizontal and vertical accuracy, and the three
        // before them as the stored coordinates.
        ImportedPoint point = new ImportedPoint("P1", 2600000.5, 1200000.25, 431.75, 0.02, 0.03);
        double[] transformed = {47.1, 8.2, 480.0};

        metadata.writeGcpEntry(false, true, point, AxesOrientation.EASTING_NORTHING, AxisUnit.METER, transformed);
        GcpPoint read = new GcpMetadata(file).readGroundControlPoint();

        assertEquals("P1", read.name);
        assertEquals(GcpMetadata.PointType.IMPORTED_GLOBAL_POINT, read.pointType);
        assertEquals(AxesOrientation.EASTING_NORTHING, read.axesOrientation);
        assertEquals(AxisUnit.METER, read.axisUnit);
        // The transformed coordinate is the position; the entered x/y/z are kept beside it.
        assertEquals(47.1, read.measurement.coordinate.latitude, 0);
        // Deltas of 0 demand that each double comes back exactly, so any rounding on the way
        // through the file fails these checks.
        assertEquals(8.2, read.measurement.coordinate.longitude, 0);
        assertEquals(480.0, read.measurement.coordinate.altitude, 0);
        assertArrayEquals(new Double[]{2600000.5, 1200000.25, 431.75}, read.coordinates);
        assertEquals(0.02, read.measurement.horizontalAccuracy, 0);
        assertEquals(0.03, read.measurement.verticalAccuracy, 0);
    }

    @Test
    public void missingRecordReadsAsNull() throws Exception {
        // A fresh temporary directory ensures that this file does not exist.
        File file = new File(Files.createTempDirectory("gcp").toFile(), "none.json");
        assertNull(new GcpMetadata(file).readGroundControlPoint());
    }
}
