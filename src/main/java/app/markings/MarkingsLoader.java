/*
 * Builds, from a project directory, a list of ground control point records that have marks on at
 * least two images, one Marking per mark on a known image, and the axis order for those points.
 * The constructor does all the work in one pass. It checks for marks, then derives axisOrder from
 * the output coordinate system's EPSG entry in the bundled assets, then joins the mark store with
 * the point records. Results are left in public fields, and nothing else needs calling.
 */
package app.markings;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.crs.CrsLoader;
import app.crs2.CrsCodeArrayLookup;
import app.crs2.CrsCodeArrayPicker;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.dialogs.AxesOrientationDialog;
import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import app.rentelix.MarkingStore;
import app.storage2.ProjectFiles;
import gcp.GcpPoint;

public final class MarkingsLoader
{
    /**
     * s3Keys and imageNames are read as parallel lists: the key at an image name's index becomes
     * that Marking's image. When the project has no marks, both result lists stay empty and
     * axisOrder stays EASTING_NORTHING.
     */
    public MarkingsLoader(File file, List<String> s3Keys, List<String> imageNames, Context context)
    {
        Objects.requireNonNull(s3Keys, "s3Keys");
        Objects.requireNonNull(context, "context");
        // ProjectFiles.hasMarks yields a Boolean; a null result throws here rather than on
        // unboxing, and false skips all loading below.
        hasMarkings = Objects.requireNonNull(ProjectFiles.hasMarks(file), "hasMarkings(projectDirectory)");
        records = new ArrayList();
        markings = new ArrayList();
        AxesOrientationDialog.AxesOrientation axesOrientationEastingNorthing = AxesOrientationDialog.AxesOrientation.EASTING_NORTHING;
        // This default stays when no EPSG code is set, when no CRS is found, or when its first
        // axis label is none of the four handled below.
        axisOrder = axesOrientationEastingNorthing;
        if (hasMarkings)
        {
            GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(null, ProjectFiles.resolveGcpMetadataFile(file), null, ThreadJsonAdapter.alwaysRetry);
            gcpCollectionMetadata.getOutputCoordinateSystem();
            // Without a horizontal EPSG code the axis lookup is skipped, but marks are still
            // loaded afterwards.
            if (gcpCollectionMetadata.getOutputCoordinateSystem().horizontalEpsg != null)
            {
                AssetManager assetManager = context.getAssets();

                // Look the EPSG code up among the geographic systems first, then among the projected ones.
                Integer epsgCodeInt = gcpCollectionMetadata.getOutputCoordinateSystem().horizontalEpsg;
                Objects.requireNonNull(epsgCodeInt);
                int epsgCode = epsgCodeInt;

                // One-element array that the filter fills with the matching CRS, so the result
                // outlives the filter object; both lookups share it.
                EpsgCoordinateReferenceSystem[] epsgCoordinateReferenceSystemArr = new EpsgCoordinateReferenceSystem[1];
                EpsgCoordinateReferenceSystem epsgCoordinateReferenceSystem = null;
                epsgCoordinateReferenceSystemArr[0] = null;
                // Fixed to GEOGRAPHIC_CRS, so the switch below always picks the geographic asset.
                CrsLoader.CrsType crsType = CrsLoader.CrsType.GEOGRAPHIC_CRS;
                CrsLoader.LineFilter crsStandardRecordFilter = new CrsCodeArrayLookup(epsgCode, epsgCoordinateReferenceSystemArr);
                String resourcePath;
                switch (crsType)
                {
                    case PROJECTED_CRS:
                        resourcePath = "platform-catch-crs/generated/EPSGProjectedCoordinateReferenceSystems.json";
                        break;
                    case VERTICAL_CRS:
                        resourcePath = "platform-catch-crs/generated/EPSGVerticalCoordinateReferenceSystems.json";
                        break;
                    case GEOGRAPHIC_CRS:
                        resourcePath = "platform-catch-crs/generated/EPSGGeographicCoordinateReferenceSystems.json";
                        break;
                    default:
                        resourcePath = null;
                        break;
                }
                // Reads the asset line by line: lines that are exactly [ or ] are skipped, and
                // every other line is parsed as one CRS record and passed to the filter. Scanning
                // stops at end of stream or at the first record the filter rejects.
                try (InputStream open = assetManager.open(resourcePath);
                     InputStreamReader inputStreamReader = new InputStreamReader(open);
                     BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    String readLine = null;
                    do
                    {
                        readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                    } while ((readLine.equals("[") || readLine.equals("]") || crsStandardRecordFilter.accept(EpsgCoordinateReferenceSystem.fromJson(readLine))));
                }
                catch (IOException exception)
                {
                    // An I/O failure is only printed; the array keeps whatever the filter set
                    // before it, and the projected lookup runs if that is still null.
                    exception.printStackTrace();
                }
                
                if (epsgCoordinateReferenceSystemArr[0] != null)
                {
                    epsgCoordinateReferenceSystem = epsgCoordinateReferenceSystemArr[0];
                }
                else
                {
                    // Fallback to the projected asset, using a picker filter on the same code and
                    // the same array.
                    CrsLoader.CrsType crsType1 = CrsLoader.CrsType.PROJECTED_CRS;
                    CrsLoader.LineFilter crsStandardRecordFilter1 = new CrsCodeArrayPicker(epsgCode, epsgCoordinateReferenceSystemArr);
                    String resourcePath1;
                    switch (crsType1)
                    {
                        case PROJECTED_CRS:
                            resourcePath1 = "platform-catch-crs/generated/EPSGProjectedCoordinateReferenceSystems.json";
                            break;
                        case VERTICAL_CRS:
                            resourcePath1 = "platform-catch-crs/generated/EPSGVerticalCoordinateReferenceSystems.json";
                            break;
                        case GEOGRAPHIC_CRS:
                            resourcePath1 = "platform-catch-crs/generated/EPSGGeographicCoordinateReferenceSystems.json";
                            break;
                        default:
                            resourcePath1 = null;
                            break;
                    }
                    try (InputStream open = assetManager.open(resourcePath1);
                         InputStreamReader inputStreamReader = new InputStreamReader(open);
                         BufferedReader bufferedReader = new BufferedReader(inputStreamReader))
                    {
                        String readLine2;
                        do
                        {
                            readLine2 = bufferedReader.readLine();
                            if (readLine2 == null) break;
                        } while ((readLine2.equals("[") || readLine2.equals("]") || crsStandardRecordFilter1.accept(EpsgCoordinateReferenceSystem.fromJson(readLine2))));
                    }
                    catch (IOException exception2)
                    {
                        exception2.printStackTrace();
                    }
                    // This can still be null if neither asset yielded the code.
                    epsgCoordinateReferenceSystem = epsgCoordinateReferenceSystemArr[0];
                }

                // Orientation comes from the label of the CRS's first axis; for example, a first
                // axis labelled NORTH gives NORTHING_EASTING, and EAST gives EASTING_NORTHING.
                AxesOrientationDialog.AxesOrientation axesOrientation;
                if (epsgCoordinateReferenceSystem == null) axesOrientation = null;
                else switch (epsgCoordinateReferenceSystem.axes.get(0).label)
                {
                    case SOUTH:
                        axesOrientation = AxesOrientationDialog.AxesOrientation.SOUTHING_WESTING;
                        break;
                    case NORTH:
                        axesOrientation = AxesOrientationDialog.AxesOrientation.NORTHING_EASTING;
                        break;
                    case WEST:
                        axesOrientation = AxesOrientationDialog.AxesOrientation.WESTING_SOUTHING;
                        break;
                    case EAST:
                        axesOrientation = AxesOrientationDialog.AxesOrientation.EASTING_NORTHING;
                        break;
                    default:
                        axesOrientation = null;
                        break;
                }

                // A missing CRS or an unmatched label leaves the default in place.
                if (axesOrientation != null)
                {
                    axisOrder = axesOrientation;
                }
            }
            
            // Records are read whether or not a CRS was found.
            GcpPoint[] gcpPointArr = ProjectFiles.readGcpRecords(file);
            // Each entry maps a point name to a map from image name to MarkingStore.Mark.
            for (Object obj : new MarkingStore().loadMarkings(file).entrySet())
            {
                Map.Entry entry = (Map.Entry)obj;
                // Only points marked on at least two images are used; a point with a single mark
                // yields neither a record nor markings.
                if (((Map)entry.getValue()).size() >= 2)
                {
                    // Checked only once a qualifying entry exists, so a null record array with no
                    // such entries does not throw.
                    Objects.requireNonNull(gcpPointArr, "records");
                    ArrayList arrayList = new ArrayList();
                    for (GcpPoint gcpPoint : gcpPointArr)
                    {
                        if (Objects.equals(gcpPoint.name, entry.getKey()))
                        {
                            arrayList.add(gcpPoint);
                        }
                    }

                    // Marks whose point name matches no record are dropped.
                    if (!arrayList.isEmpty())
                    {
                        // Only the first record with this name is used; later records with the
                        // same name are ignored.
                        GcpPoint gcpPoint2 = (GcpPoint)arrayList.get(0);

                        // If record doesn't have the axes orientation set, then set to axisOrder
                        if (gcpPoint2.axesOrientation == null) gcpPoint2.axesOrientation = axisOrder;
                        
                        // The record object itself is changed, so the orientation filled in above
                        // is also seen through gcpPointArr.
                        records.add(gcpPoint2);

                        for (Object obj2 : ((Map)entry.getValue()).entrySet())
                        {
                            Map.Entry entry2 = (Map.Entry)obj2;
                            // Images not in imageNames are skipped; for example, with imageNames
                            // [a, b] and s3Keys [k1, k2], a mark on b becomes a Marking whose
                            // image is k2.
                            int indexOf = imageNames.indexOf((String)entry2.getKey());
                            if (indexOf >= 0)
                            {
                                // The mark's position x and y go into easting and northing, and
                                // the record's name becomes gcp.
                                markings.add(new Marking(gcpPoint2.name, s3Keys.get(indexOf), ((MarkingStore.Mark)entry2.getValue()).position.x, ((MarkingStore.Mark)entry2.getValue()).position.y, ((MarkingStore.Mark)entry2.getValue()).zoomFactor));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Public and mutable; the constructor sets it once from the CRS lookup or leaves the default.
     */
    public AxesOrientationDialog.AxesOrientation axisOrder;
    public final boolean hasMarkings;
    /**
     * At most one record per point name, in the mark store's iteration order.
     */
    public final List<GcpPoint> records;
    /**
     * Markings only for points kept in records, in the order of each point's image map.
     */
    public final List<Marking> markings;
}
