/*
 * Builds a CollectionOpfHolder over a two-point collection that has no output CRS and has
 * ControlPointsExporter write it into a fresh project folder. It then parses
 * input-control-points.json with Gson and checks the OPF format tag, the empty mtps and
 * coordinate_systems arrays, and the metadata title and project type. It also checks each point's
 * fields, in the order the points were given.
 */
package app.controlpoints2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.collection.CollectionOpfHolder;
import app.gcp2.GcpCollection;

import gcp.GcpMetadata;
import gcp.GcpPoint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OPF control points the project zip carries when the project has marks: a collection of two
 * manually entered local points with no output CRS.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPointsExporterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the id, name, XYZ coordinates and point type vary; the 818418030.0 argument is the same
     * value the collection uses as dateCreated, and the rest stays null or zero.
     */
    private static GcpPoint localPoint(String id, String name, double x, double y, double z) {
        return new GcpPoint(null, null, null, 818418030.0, id, name, 0.0, 0, new Double[] {x, y, z}, null,
                GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT, null, null, null, null, null, null, null);
    }

    @Test
    public void twoPointsAreWrittenAsOpfInputControlPoints() throws IOException {
        File folder = new File(context.getFilesDir(), "project");
        // mkdirs returns false if the folder already exists, so this also asserts that the test
        // starts from an empty files directory.
        assertTrue(folder.mkdirs());
        GcpCollection collection = new GcpCollection();
        collection.name = "Site A";
        collection.dateCreated = 818418030.0;
        // A code of -1 is the no-output-CRS case that the null geolocations and the empty
        // coordinate_systems below depend on.
        collection.horizontalOutputCrsCode = -1;
        // The points are copied into an ArrayList, so the holder gets a modifiable list where
        // List.of would not be one.
        CollectionOpfHolder holder = new CollectionOpfHolder(context.getAssets(), context.getResources(), collection,
                new File(folder, "PointCollection.json"),
                new ArrayList<>(List.of(localPoint("p1", "GCP 1", 1.0, 2.0, 3.0), localPoint("p2", "GCP 2", 4.0, 5.0, 6.0))));

        // The exporter reports success as a boolean and writes input-control-points.json into the
        // folder it is given.
        assertTrue(new ControlPointsExporter().writeControlPoints(folder, holder));

        String text = new String(Files.readAllBytes(new File(folder, "input-control-points.json").toPath()), StandardCharsets.UTF_8);
        JsonObject opf = JsonParser.parseString(text).getAsJsonObject();
        assertEquals("application/opf-input-control-points+json", opf.get("format").getAsString());
        JsonArray gcps = opf.getAsJsonArray("gcps");
        assertEquals(2, gcps.size());
        assertEquals(0, opf.getAsJsonArray("mtps").size());
        JsonObject metadata = opf.getAsJsonObject("extensions").getAsJsonObject("metadata");
        assertEquals("Site A", metadata.get("title").getAsString());
        assertEquals("Point CRS", metadata.get("project_type").getAsString());
        assertEquals(0, metadata.getAsJsonArray("coordinate_systems").size());
        // Each pair holds the OPF id and the extension id: the point's name ("GCP 1") becomes the
        // OPF id, while its record id ("p1") moves into the extension.
        String[][] expected = {{"GCP 1", "p1"}, {"GCP 2", "p2"}};
        for (int i = 0; i < 2; i++) {
            JsonObject gcp = gcps.get(i).getAsJsonObject();
            assertEquals(expected[i][0], gcp.get("id").getAsString());
            // No output CRS: the point has no geolocation; no marks on disk: an empty marks array.
            assertTrue(gcp.get("geolocation").isJsonNull());
            assertEquals(0, gcp.getAsJsonArray("marks").size());
            assertEquals(false, gcp.get("is_checkpoint").getAsBoolean());
            // The point's own extension (the only one) carries its record id and its kind.
            JsonObject extension = gcp.getAsJsonObject("extensions").entrySet().iterator().next().getValue().getAsJsonObject();
            assertEquals(expected[i][1], extension.get("id").getAsString());
            // Both labels follow from the ENTERED_MANUALLY_LOCAL_POINT type that localPoint gives
            // every point.
            assertEquals("Local", extension.get("type").getAsString());
            assertEquals("Manually set", extension.get("pointLocationSource").getAsString());
        }
    }
}
