/*
 * Loads EPSG coordinate systems from app assets through CrsLoader, using one filter per query, and
 * orders them for display. A lookup by code searches one CRS type at a time and returns null when
 * nothing matches. The list loaders pass a collecting filter and then sort the result, placing
 * fixed codes and the supported SRID list ahead of names in alphabetical order.
 */
package app.crs2;

import android.content.Context;
import android.content.res.AssetManager;

import app.core.LocationCallback2;
import app.crs.CrsLoader;
import app.gcp2.GcpCollection;
import app.gnss2.ConnectionManager;
import app.prefs.AppPreferences;
import app.textfield.endicon.ValueCombiner;


import app.util.ParamMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class CrsRepository {

    // SRIDs sorted first, in this order
    public ArrayList<Integer> supportedSrids() {
        // A new list is built on each call, and the comparator calls this several times per
        // comparison.
        return new ArrayList<>(Arrays.asList(4326, 4258, 6318, 4612, 4283));
    }

    /**
     * The one-slot array lets the filter hand its match back; found[0] stays null when no CRS of
     * that type has the code.
     */
    public EpsgCoordinateReferenceSystem findCrsByCode(AssetManager assetManager, final int code, final CrsLoader.CrsType crsType) {
        final EpsgCoordinateReferenceSystem[] found = {null};
        CrsLoader.loadCrs(
                assetManager,
                crsType,
                new CrsCodeArrayMatcher(code, found),
                ValueCombiner.FIRST);
        return found[0];
    }

    public ArrayList<EpsgCoordinateReferenceSystem> loadProjectedCrs(
            Context context,
            boolean geodeticsOnly) {
        ArrayList<EpsgCoordinateReferenceSystem> l = new ArrayList<>();
        CrsLoader.loadCrs(
            context.getAssets(),
            CrsLoader.CrsType.PROJECTED_CRS,
            new LocationCallback2(l),
            ValueCombiner.FIRST);
        // The list is sorted before the geographic entry is added, so that entry stays at index 0.
        sortCrsList(l);

        if (!geodeticsOnly) {
            int code;

            AppPreferences appPrefs = AppPreferences.INSTANCE;

            // When connected, the input code comes from preferences, and otherwise it is 4326.
            // With geodeticsOnly true, no geographic entry is added at all.
            if (ConnectionManager.instance.isConnected) {
                code = appPrefs.getIntPref(AppPreferences.inputCsCode, context);
            } else {
                code = 4326;
            }

            CrsLoader.loadCrs(
                context.getAssets(),
                CrsLoader.CrsType.GEOGRAPHIC_CRS,
                new CrsCodeCollector(code, l),
                ValueCombiner.FIRST);
        }

        return l;
    }

    public ArrayList<EpsgCoordinateReferenceSystem> loadGeographicCrs(Context context) {
        ArrayList<EpsgCoordinateReferenceSystem> l = new ArrayList<>();
        CrsLoader.loadCrs(
            context.getAssets(),
            CrsLoader.CrsType.GEOGRAPHIC_CRS,
            new LocationCallback2(l),
            ValueCombiner.FIRST);
        sortCrsList(l);
        return l;
    }

    /**
     * The horizontal code is tried among projected CRSs and then among geographic ones, while the
     * vertical code is tried only among vertical CRSs. Either result may be null, and the map
     * holds the vertical CRS first.
     */
    public ParamMap<EpsgCoordinateReferenceSystem, EpsgCoordinateReferenceSystem> findCrsPairForLocation(
            AssetManager assetManager,
            GcpCollection storedCreation) {
        int verticalCode = storedCreation.verticalOutputCrsCode;
        int horizontalCode = storedCreation.horizontalOutputCrsCode;

        CrsRepository repository = new CrsRepository();

        //First look into projectedCRS
        EpsgCoordinateReferenceSystem horizontalCs = repository.findCrsByCode(assetManager, horizontalCode, CrsLoader.CrsType.PROJECTED_CRS);
        //Then look into geographicCRS
        if (horizontalCs == null) {
            horizontalCs = repository.findCrsByCode(assetManager, horizontalCode, CrsLoader.CrsType.GEOGRAPHIC_CRS);
        }

        EpsgCoordinateReferenceSystem verticalCs = repository.findCrsByCode(assetManager, verticalCode, CrsLoader.CrsType.VERTICAL_CRS);

        return new ParamMap<>(verticalCs, horizontalCs);
    }

    public void sortCrsList(ArrayList<EpsgCoordinateReferenceSystem> crsList) {
        Collections.sort(crsList, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                EpsgCoordinateReferenceSystem c1 = (EpsgCoordinateReferenceSystem) o1;
                EpsgCoordinateReferenceSystem c2 = (EpsgCoordinateReferenceSystem) o2;

                // The order is 5773 first, 3855 second, then the supported SRIDs in list order,
                // then the rest by lowercase name. For example, c1 3855 against c2 5773 skips the
                // first two branches and returns 1, so 5773 sorts ahead.
                if ((c1.code == 5773 && c2.code == 5773) || (c1.code == 3855 && c2.code == 3855)) {
                    return 0;
                } else if (c1.code == 5773 || (c1.code == 3855 && c2.code != 5773)) {
                    return -1;
                } else if (c2.code == 5773 || c2.code == 3855) {
                    return 1;
                } else {
                    // When both codes are supported and c1 has the smaller index, this branch
                    // returns nothing and control reaches the final return -1.
                    if (supportedSrids().contains(c1.code) && supportedSrids().contains(c2.code)) {
                        if (supportedSrids().indexOf(c1.code) > supportedSrids().indexOf(c2.code))
                            return 1;
                    } else if (supportedSrids().contains(c1.code) && !supportedSrids().contains(c2.code)) {
                        return -1;
                    } else if (!supportedSrids().contains(c1.code) && supportedSrids().contains(c2.code)) {
                        return 1;
                    } else {
                        // Only pairs where neither code is supported are compared by name, so both
                        // names must be non-null.
                        return c1.name.toLowerCase().compareTo(c2.name.toLowerCase());
                    }
                }

                return -1;
            }
        });
    }
}
