package app.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The site list's order: nearest first, then the sites without a distance in their given order. */
@RunWith(RobolectricTestRunner.class)
public class SiteSorterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A site at the given place, seen from 47.37 N 8.54 E. */
    private Site at(String name, double latitude, double longitude) {
        return new Site(name, 1, name, longitude, latitude, 8.54, 47.37, context);
    }

    @Test
    public void sitesAreSortedByDistanceAndThoseWithoutOneFollow() {
        Site created = new Site("Created", 4, "c", "No projects");
        Site harbour = at("Harbour", 47.60, 8.80);
        Site bridge = at("Bridge", 47.3702, 8.5403);
        Site unnamed = new Site("Unnamed", 5, "u", "");
        Site lake = at("Lake", 47.45, 8.60);
        List<Site> given = Arrays.asList(created, harbour, null, bridge, unnamed, lake);

        ArrayList<Site> input = new ArrayList<>(given);
        ArrayList<Site> sorted = SiteSorter.sortByDistance(input);

        // A null entry is dropped, and the given list is left as it was.
        assertEquals(Arrays.asList(bridge, lake, harbour, created, unnamed), sorted);
        assertEquals(given, input);
    }

    @Test
    public void aSiteJustNorthOfTheEquatorIsLabelledWithItsDistance() {
        Site equator = at("Equator", 0.4, 9.45);

        assertTrue(equator.distanceLabel, equator.distanceLabel.endsWith(" away"));
    }
}
