package app.cloud.projects;

import android.content.Context;

import app.core.ThreadJsonAdapter;

import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;

import app.gcp4.GcpFiles;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * With kind 0, tests whether a String is in the target list. Any other kind treats the target as a
 * Context and tests a GcpCollection.
 */
public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public FilterPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object t) {
        switch (kind) {
            case 0:
                return ((ArrayList) target).contains((String) t);
            default: {
                Context context = (Context) target;
                GcpCollection gcpCollection = (GcpCollection) t;
                GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, gcpCollection.folderName, ThreadJsonAdapter.alwaysRetry);
                // Accepts a collection only if it has at least one point, is not a site
                // localization, has none assigned and has a projected output coordinate system (as
                // ProjectCreator requires for marks).
                return GcpFiles.loadPoints(context, gcpCollection.folderName).size() > 0 && !metadata.isJalneRa() && metadata.getAssignedJalneRa() == null && metadata.getOutputCoordinateSystem().isProjectedCrsAvailable(context);
            }
        }
    }
}
