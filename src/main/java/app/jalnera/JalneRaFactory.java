/*
 * Builds a localization request from a project's GCPs. Reference coordinates come from each point
 * and site coordinates from its linked GNSS point. The output system and the name come from the
 * project's collection metadata, and the unit comes from the first linked point.
 */
package app.jalnera;

import android.content.Context;

import app.core.ThreadJsonAdapter;
import app.crs2.CrsPair;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.geo.AxisUnit;
import app.gnss2.RtkCoordinate;
import app.math.ChainUtils;
import gcp.GcpPoint;

import java.util.ArrayList;

public class JalneRaFactory {

    /**
     * gcps must hold at least one point, since the unit is read from gcps.get(0) and an empty list
     * throws there.
     */
    public static JalneRaRequest create(Context context, String projectName, ArrayList<GcpPoint> gcps) {
        GcpCollectionMetadata gcpMetadata = new GcpCollectionMetadata(context,null,projectName, ThreadJsonAdapter.alwaysRetry);
        CrsPair outputCrs = gcpMetadata.getOutputCoordinateSystem();
        // A vertical EPSG other than null or -1 marks the output as compound, which swaps in a
        // horizontal-only system and switches every reference to measured coordinates.
        boolean isCompoundOutputCoordinateSystem = outputCrs.verticalEpsg != null && outputCrs.verticalEpsg != -1;
        if (isCompoundOutputCoordinateSystem) {
            // Horizontal WGS84
            outputCrs = new CrsPair();
            outputCrs.horizontalName = "WGS 84";
            outputCrs.horizontalEpsg = 4326;
        }

        ArrayList<Double[]> references = new ArrayList<>();
        ArrayList<Double[]> sites = new ArrayList<>();
        for (GcpPoint gcp : gcps) {

            Double[] refCoords = gcp.coordinates;
            if (refCoords == null || isCompoundOutputCoordinateSystem) {
                // Prefer local coordinates since it preserves the transform
                RtkCoordinate rtk = gcp.measurement.coordinate;
                refCoords = new Double[]{rtk.latitude, rtk.longitude, rtk.altitude};
            }
            references.add(refCoords);

            GcpPoint gnssGcp = GcpFiles.findLinkedPoint(context, projectName, gcp);
            RtkCoordinate rtk = gnssGcp.measurement.coordinate;
            sites.add(new Double[]{rtk.latitude, rtk.longitude, rtk.altitude});
        }

        // Defaults to metres, and only the first point's linked axis unit is read, so all sites
        // share it; for example FOOT_SURVEY_US gives UsSurveyFoot, and any other unit keeps Metre.
        JalneRaRequest.CoordinateUnit unit = JalneRaRequest.CoordinateUnit.Metre;
        GcpPoint gnssGcp = GcpFiles.findLinkedPoint(context, projectName, gcps.get(0));
        AxisUnit axisUnit = gnssGcp.axisUnit;
        if (axisUnit != null) {
            switch (axisUnit) {
                case FOOT_SURVEY_US:
                    unit = JalneRaRequest.CoordinateUnit.UsSurveyFoot;
                    break;
                case FOOT_INTERNATIONAL:
                    unit = JalneRaRequest.CoordinateUnit.Foot;
                    break;
                default:
                    break;
            }
        }

        String name = gcpMetadata.getName();
        // A name with any character outside this list, such as an accented letter, is replaced by
        // the fixed prefix followed by the project name.
        if (!name.matches("([A-Z]|[a-z]|[0-9]|_|\\[|\\]|\\(|\\)|\\{|\\}|<|=|>|\\.|,|:|;|\\+|-| |#|%|&|'|\\*|\\^|\\/|\\\\|\\?|\\||°|\\\")*")) {
            name = ChainUtils.concat("GardeLio Site Localization ", projectName);
        }

        return new JalneRaRequest(references, sites, unit, outputCrs, name);
    }

}
