/*
 * Turns a collection's GCP records into an OPF input control points document. buildDocument calls
 * buildPoints first, which builds one ground control point per exported record and puts every CRS
 * definition it gets back into the shared entries map. It then calls buildMetadata, which lists
 * those definitions, picks a project type from the collection's localization flags, and for a
 * localized collection adds global and local point pairs with residuals. Because buildMetadata
 * only reads entries, it has to run after buildPoints.
 */
package app.controlpoints;

import app.collection.CollectionOpfHolder;
import app.collection.PointCollectionOpfData;
import app.crs3.EpsgCodes;
import app.gcp2.GcpCollection;
import app.gcp4.CalculatedPoint;
import app.gcp4.GcpFiles;
import app.opf.CrsDefinitionOpfData;
import app.opf.CrsExtensionHolderData;
import app.opf.GeolocationOpfData;
import app.opf2.CatchPoint;
import app.opf2.GroundControlPoint;
import app.opf2.Mark;
import app.opf2.Point;
import app.opf2.PointDetails;
import app.opf2.PointExtensions;
import app.opf2.SettingsOpfData;
import app.site.PositionStats;
import extras.ExtraOpfData;
import gcp.GcpPoint;
import metadata.MetadataBody;
import metadata.MetadataDocument;
import projection.ProjectionExporter;
import projection.ProjectionExporter.ProjectionKind;
import site.opf.JalneRaPointOpfData;
import source.ProjectSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the OPF input control points document from the GCP records of a collection.
 * The coordinate systems used by the exported points are collected while the points are built.
 */
public class ControlPointExporter {

    /**
     * Holds the source given to the constructor; both build methods cast it to CollectionOpfHolder
     * and read the collection flags and GCP records from it.
     */
    public Object info;
    /**
     * Maps each CRS definition to its extension data; it is filled by buildPoints and read by
     * buildMetadata. Points that share a definition store it once, and a later put replaces the
     * stored value.
     */
    public Object entries;

    public ControlPointExporter(CollectionOpfHolder projectSourceInfo) {
        info = projectSourceInfo;
        // A LinkedHashMap keeps definitions in the order the points first used them, and that
        // order becomes their order in the metadata.
        entries = new LinkedHashMap<>();
    }

    /**
     * Builds the metadata block from the collection and the CRS definitions gathered so far, so
     * calling it before buildPoints gives an empty definition list.
     */
    public MetadataDocument buildMetadata() {

        CollectionOpfHolder holder = (CollectionOpfHolder) info;
        LinkedHashMap coordinates = (LinkedHashMap) entries;
        GcpCollection project = holder.collection;

        PositionStats positionStats = project.jalneRaData;
        String title = project.name;
        double creationTimestamp = project.dateCreated;
        String creationDate = GcpFiles.formatTimestamp(holder.collection.dateCreated);

        String projectType = "Point CRS";
        // Boolean.TRUE.equals treats a null flag as false. The first matching case wins: isJalneRa
        // with isLocalized, then isJalneRa alone, then a point CRS with assigned localization
        // data. Anything else keeps the plain point CRS label.
        if (Boolean.TRUE.equals(project.isJalneRa) && Boolean.TRUE.equals(project.isLocalized))
            projectType = "Site Localization - Localized";
        else if (Boolean.TRUE.equals(project.isJalneRa))
            projectType = "Site Localization";
        else if (project.assignedJalneRaData != null)
            projectType = "Point CRS with local coordinates output";

        // Copies the map values into an array in map iteration order; with no definitions the
        // array is empty, not null.
        CrsDefinitionOpfData[] coordinateOpfData = new CrsDefinitionOpfData[coordinates.size()];
        int index = 0;
        for (Object element : coordinates.entrySet()) {
            Map.Entry entry = (Map.Entry) element;
            coordinateOpfData[index++] = (CrsDefinitionOpfData) entry.getValue();
        }

        // JalneRa data
        Double maxRmse = null;
        String crs = null;
        JalneRaPointOpfData[] jalneRaPoints = null;

        // The RMSE and CRS come from the localization statistics; without them both stay null in
        // the metadata.
        if (positionStats != null) {
            maxRmse = positionStats.maxValue;
            crs = GcpFiles.parseWkt2(positionStats.comment);
        }

        // Residual point pairs are listed only for a localized collection that has localization
        // data; otherwise the document carries a null point list.
        if (!Boolean.TRUE.equals(project.isLocalized) || project.jalneRaData == null)
            return new MetadataDocument(new MetadataBody(
                    "application/opf-input-control-points+json",
                    title,
                    creationTimestamp,
                    creationDate,
                    "1.0-draft1-0-0",
                    projectType,
                    "FieldSurvey 1.27.3 (1517)",
                    coordinateOpfData,
                    maxRmse,
                    crs,
                    jalneRaPoints
            ));

        ArrayList<JalneRaPointOpfData> points = new ArrayList<>();
        ArrayList<GcpPoint> records = holder.gcpRecords;
        PositionStats gcpStats = project.jalneRaData;

        // The statistics comment is parsed again to get the CRS, the maximum residual and the
        // per-point residual list that each calculated point receives.
        String stats = gcpStats.comment;
        String pointCrs = GcpFiles.parseWkt2(stats);
        Double maxResidual = GcpFiles.parseRmse(stats);
        ArrayList<Double[]> residuals = GcpFiles.parseResiduals(stats);

        // residualIndex advances only for points used for the localization, so residuals pair with
        // those points by position. For example, if the second linked point is skipped, the third
        // gets residual 1.
        int residualIndex = 0;
        List<CalculatedPoint> calculated = new ArrayList<>();
        for (GcpPoint globalPointRecord : GcpFiles.filterLinkedPoints(records)) {
            if (!globalPointRecord.usedForJalneRa) continue;
            // The record linked to this one becomes the local side of the pair.
            final GcpPoint localPointRecord = GcpFiles.findMatchingPoint(records, globalPointRecord);

            Double[] residual = GcpFiles.getResidual(residuals, residualIndex);
            residualIndex++;

            CalculatedPoint result = new CalculatedPoint(globalPointRecord, localPointRecord, pointCrs, residual, maxResidual, true);
            calculated.add(result);
        }

        // Each pair becomes two named points with corner coordinates, plus the residual carried by
        // the calculated point.
        for (CalculatedPoint point : calculated) {
            Point globalPoint = new Point(
                    point.globalPointRecord.name,
                    EpsgCodes.toCornerArray(point.globalPointRecord)
            );
            Point localPoint = new Point(
                    point.localPointRecord.name,
                    EpsgCodes.toCornerArray(point.localPointRecord)
            );
            points.add(new JalneRaPointOpfData(globalPoint, localPoint, point.residuals));
        }

        jalneRaPoints = points.toArray(new JalneRaPointOpfData[points.size()]);

        return new MetadataDocument(new MetadataBody(
                "application/opf-input-control-points+json",
                title,
                creationTimestamp,
                creationDate,
                "1.0-draft1-0-0",
                projectType,
                "FieldSurvey 1.27.3 (1517)",
                coordinateOpfData,
                maxRmse,
                crs,
                jalneRaPoints
        ));
    }

    /**
     * Builds one ground control point per GCP record, except local points dropped by rule 1. Every
     * non-null CRS result met on the way goes into entries, including the input and output ones
     * built for point details.
     */
    public GroundControlPoint[] buildPoints() {

        ArrayList<GroundControlPoint> points = new ArrayList<>();
        CollectionOpfHolder project = (CollectionOpfHolder) info;
        LinkedHashMap coordinateOpfData = (LinkedHashMap) entries;

        for (GcpPoint point : project.gcpRecords) {

            GroundControlPoint groundPoint = null;

            // rule 1: local points are skipped in point CRS projects with local coordinates output
            if (!Boolean.TRUE.equals(project.collection.isJalneRa)
                    && project.collection.assignedJalneRaData != null
                    && point.isLocal()) {
                continue;
            }

            // rule 2: export coordinateOpfData
            // - PointCrs: output CRS
            // - PointCrsWithLocalOutput: output WKT (global), none (local)
            // - JalneRa: input (global), arbitrary (local)
            ProjectionKind coordinateType;
            // The first branch covers a plain point CRS and the second a point CRS with
            // localization data assigned; every collection flagged isJalneRa falls through to the
            // last branch.
            if (!Boolean.TRUE.equals(project.collection.isJalneRa) && project.collection.assignedJalneRaData == null) {
                coordinateType = ProjectionKind.OUTPUT_CRS;
            } else if (!Boolean.TRUE.equals(project.collection.isJalneRa) && project.collection.assignedJalneRaData != null) {
                coordinateType = point.isLocal() ? null : ProjectionKind.OUTPUT_WKT;
            } else {
                coordinateType = point.isLocal() ? ProjectionKind.ARBITRARY : ProjectionKind.INPUT;
            }

            // A null result leaves the point without geolocation and adds no definition.
            ProjectionExporter coordinateBuilder = new ProjectionExporter(project, point, coordinateType);
            CrsExtensionHolderData crsData = coordinateBuilder.build();

            if (crsData != null)
                coordinateOpfData.put(crsData.definition, crsData.extension);

            String name = point.name;
            GeolocationOpfData geolocation = crsData != null ? crsData.geolocation : null;
            // Points are exported with no image marks and never as checkpoints.
            Mark[] markIn2dImages = new Mark[0];
            Boolean checkpoint = false;
            // A linked name is looked up only when the collection has no assigned localization
            // data and the record carries a linkId.
            String linkedPoint = project.collection.assignedJalneRaData == null
                    && point.linkId != null ?
                    GcpFiles.findMatchingPoint(project.gcpRecords, point).name : null;

            // rule 3: export extensions
            // - source of the point and its linked point
            // - details: input and output geolocations, device and settings
            PointExtensions extensions;

            String pointId = point.id;
            double dateCreated = point.dateTaken;
            String dateCreatedFormatted = GcpFiles.formatTimestamp(dateCreated);

            String markingType = point.isLocal() ? "Local" : "Global";
            // The first matching case decides: an imported point is Imported even when it is
            // local, a local one is Manually set, a point without coordinates is Measured, and the
            // rest are Computed.
            String locationSource = point.isImported() ? "Imported" : point.isLocal() ? "Manually set"
                    : point.coordinates == null ? "Measured" : "Computed";

            PointDetails pointDetails = null;
            // Details are built only when the record reports it has them; otherwise the extension
            // carries null details.
            boolean detailsNeeded = point.hasDetails();
            if (detailsNeeded) {
                pointDetails = new PointDetails();

                // input
                ProjectionExporter inputBuilder = new ProjectionExporter(project, point, ProjectionKind.INPUT);
                CrsExtensionHolderData inputData = inputBuilder.build();
                if (inputData != null) {
                    pointDetails.sourceGeolocation = inputData.geolocation;
                    coordinateOpfData.put(inputData.definition, inputData.extension);
                    // This label differs from locationSource: here the input of an imported point
                    // is called Computed.
                    pointDetails.source = point.isImported() ? "Computed" : "Measured";
                }

                // output CRS, only when it differs from the input
                if (!Boolean.TRUE.equals(project.collection.isJalneRa) && project.collection.assignedJalneRaData != null) {
                    ProjectionExporter outputBuilder = new ProjectionExporter(project, point, ProjectionKind.OUTPUT_CRS);
                    CrsExtensionHolderData outputData = outputBuilder.build();
                    // The output is dropped when it is missing or uses the same definition as the
                    // input, so one CRS is not reported twice; with no input, any output is kept.
                    if (outputData != null && (inputData == null || !inputData.definition.equals(outputData.definition))) {
                        pointDetails.projectedGeolocation = outputData.geolocation;
                        coordinateOpfData.put(outputData.definition, outputData.extension);
                        pointDetails.projectedSource = point.isImported() ? "Imported" : "Computed";
                    }
                }

                // device & settings
                if (!point.isImported()) {
                    pointDetails.device = point.deviceInfo;
                    // A null usingLaser flag counts as false.
                    SettingsOpfData settings = new SettingsOpfData(point.ntripConfig, point.antennaOffset, point.duration, point.minimumElevation, point.measurement.usingLaser == null ? false : point.measurement.usingLaser);
                    pointDetails.settings = settings;
                }
            }
            CatchPoint extension = new CatchPoint("application/ext-pix4d-catch-point+json", pointId, dateCreated, dateCreatedFormatted, "1.0-draft1-0-0", markingType, locationSource, linkedPoint, pointDetails);

            extensions = new PointExtensions(extension);
            groundPoint = new GroundControlPoint(name, geolocation, markIn2dImages, checkpoint, extensions);

            if (groundPoint != null) points.add(groundPoint);
        }

        return points.toArray(new GroundControlPoint[points.size()]);
    }

    /**
     * Java evaluates arguments left to right, so buildPoints fills entries before buildMetadata
     * reads them; swapping the two arguments would leave the metadata without CRS definitions.
     */
    public PointCollectionOpfData buildDocument() {
        return new PointCollectionOpfData(
                "application/opf-input-control-points+json",
                "1.0-draft1-0-0",
                buildPoints(),
                buildMetadata(),
                new ExtraOpfData[0]
        );
    }

    /**
     * Stores a ProjectSource and a synchronized HashMap, which does not keep insertion order, so
     * definitions in this map come out in hash order.
     */
    public ControlPointExporter(ProjectSource projectSource) {
        entries = Collections.synchronizedMap(new HashMap<>());
        info = projectSource;
    }

}
