package app.sites;

import java.util.ArrayList;
import java.util.Comparator;

public class SiteSorter {
    /**
     * Sort the sites given by distance.
     */
    public static ArrayList<Site> sortByDistance(ArrayList<Site> sites) {
        // Returns a new list and leaves the input unchanged.
        ArrayList<Site> withDistance = new ArrayList<>();
        ArrayList<Site> withoutDistance = new ArrayList<>();

        // sites that don't have a distance should be at the end of the list
        for (Site site : sites) {
            // Null entries are dropped from the result.
            if (site != null) {
                if (site.distanceMeters == null) {
                    withoutDistance.add(site);
                } else {
                    withDistance.add(site);
                }
            }
        }

        // sort the sites with distances that are not null
        withDistance.sort(Comparator.comparingDouble(DistanceExtractor.INSTANCE));
        // Sites without a distance follow the sorted ones in their original order.
        withDistance.addAll(withoutDistance);

        return withDistance;
    }
}
