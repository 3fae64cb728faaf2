/*
 * Checks that the marks file round-trips through MarkingStore and is filtered against the project
 * on the way back in. project() builds a temporary project directory with two empty images and two
 * point records, and marks() builds the image-to-mark maps. The first test saves a
 * point-to-image-to-mark map with saveMarkings and compares what loadMarkings returns. The second
 * test checks that saving an empty map removes the file and that reading then gives no marks.
 */
package app.rentelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dialogs.AxesOrientationDialog;
import app.format.Vector2f;
import app.gcp4.ImportedPoint;
import app.geo.AxisUnit;
import app.storage2.ProjectFiles;
import gcp.GcpMetadata;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The marks file: what saveMarkings writes, loadMarkings reads back for the project's points and images. */
@RunWith(RobolectricTestRunner.class)
public class MarkingStoreTest {
    /**
     * TemporaryFolder gives each test its own root, so project() can call newFolder("project") in
     * every test without a name clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A project with the images a.jpg and b.jpg and the point records P1 and P2. */
    private File project() throws IOException {
        File dir = folder.newFolder("project");
        new File(dir, "a.jpg").createNewFile();
        new File(dir, "b.jpg").createNewFile();
        // The point records go in the Records folder under the point collection directory; P1 and
        // P2 are the only points the read test keeps.
        File records = new File(ProjectFiles.resolvePointCollectionDir(dir), "Records");
        records.mkdirs();
        for (String name : new String[]{"P1", "P2"}) {
            // Both records get the same coordinates, so the file name is the only thing that tells
            // them apart.
            new GcpMetadata(new File(records, name + ".json")).writeGcpEntry(true, true,
                    new ImportedPoint(name, 6.6, 46.5, 400), AxesOrientationDialog.AxesOrientation.EASTING_NORTHING, AxisUnit.METER, null);
        }
        return dir;
    }

    /**
     * The arguments alternate image name and mark, so marks("a.jpg", m) gives {a.jpg=m}. An odd
     * count fails on the missing pair member, and a repeated image name keeps its last mark.
     */
    private static HashMap<String, MarkingStore.Mark> marks(Object... imageAndMark) {
        HashMap<String, MarkingStore.Mark> byImage = new HashMap<>();
        for (int i = 0; i < imageAndMark.length; i += 2) {
            byImage.put((String) imageAndMark[i], (MarkingStore.Mark) imageAndMark[i + 1]);
        }
        return byImage;
    }

    @Test
    public void marksOfTheProjectsPointsOnItsImagesReadBackAsWritten() throws IOException {
        File dir = project();
        // The fractional coordinates and different second values show that both floats survive the
        // write and read exactly, since the map comparison goes through Mark's equals.
        MarkingStore.Mark p1a = new MarkingStore.Mark(new Vector2f(100.5f, 75f), 30f);
        MarkingStore.Mark p1b = new MarkingStore.Mark(new Vector2f(3000f, 2250.25f), 30f);
        MarkingStore.Mark p2a = new MarkingStore.Mark(new Vector2f(12f, 13f), 2.5f);
        HashMap<String, HashMap<String, MarkingStore.Mark>> written = new HashMap<>();
        // gone.jpg is not among the images project() creates, and P9 below has no record.
        written.put("P1", marks("a.jpg", p1a, "b.jpg", p1b, "gone.jpg", p1a));
        written.put("P2", marks("a.jpg", p2a));
        written.put("P9", marks("a.jpg", p2a));
        // saveMarkings takes the marks file and loadMarkings takes the project directory, so both
        // rely on resolveMarksFile(dir) naming the same file.
        new MarkingStore().saveMarkings(ProjectFiles.resolveMarksFile(dir), written);

        // A new MarkingStore reads the file, so nothing the saving instance holds in memory can
        // answer.
        HashMap<String, HashMap<String, MarkingStore.Mark>> read = new MarkingStore().loadMarkings(dir);
        // The mark on an image the project lacks and the mark of a point it has no record of are left out.
        HashMap<String, HashMap<String, MarkingStore.Mark>> expected = new HashMap<>();
        expected.put("P1", marks("a.jpg", p1a, "b.jpg", p1b));
        expected.put("P2", marks("a.jpg", p2a));
        assertEquals(expected, read);
    }

    @Test
    public void anEmptyMarkingSetLeavesNoFileAndReadsAsNoMarks() throws IOException {
        File dir = project();
        File file = ProjectFiles.resolveMarksFile(dir);
        HashMap<String, HashMap<String, MarkingStore.Mark>> one = new HashMap<>();
        one.put("P1", marks("a.jpg", new MarkingStore.Mark(new Vector2f(1f, 2f), 30f)));
        new MarkingStore().saveMarkings(file, one);
        // The one-mark save must leave bytes on disk first, so the check below shows the empty
        // save removed an existing file.
        assertTrue(file.length() > 0);

        new MarkingStore().saveMarkings(file, new HashMap<>());
        assertFalse(file.exists());
        // A missing marks file reads as an empty map, not as null or an exception.
        assertTrue(new MarkingStore().loadMarkings(dir).isEmpty());
    }
}
