/*
 * Builds the coordinate-reference-system extension for a collection, choosing one of four
 * strategies by the exporter's kind. Each case creates its own helper from the project's
 * collection and the stored GcpPoint. It checks that the needed CRS settings are present, and only
 * then asks the helper for a geolocation block and a CRS definition, wrapping both with a label in
 * a CrsExtensionHolderData. Missing settings and runtime failures inside the guarded blocks both
 * end in a null result, so the caller cannot tell them apart.
 */
package projection;

import app.collection.CollectionOpfHolder;
import app.crs3.EpsgCodes;
import app.location.CurrentLocationCall;
import app.gcp2.GcpCollection;
import app.opf.CrsDefinitionOpfData;
import app.opf.CrsExtensionHolderData;
import app.opf.CrsOpfData;
import app.opf.GeolocationOpfData;

import gcp.GcpPoint;

import input.InputBuilder;

import logging.Logger2;

import org.json.JSONException;

import app.installation.CrossProcessLock;

import app.gcp4.GcpFiles;

import app.geo2.CoordinateSystemBuilder;

public class ProjectionExporter {
    
    /**
     * Fields are public and mutable; build reads them at call time, so changes between calls
     * change what it returns.
     */
    public CollectionOpfHolder project;
    public GcpPoint crs;
    public ProjectionKind kind;
    
    public ProjectionExporter(CollectionOpfHolder project,
                              GcpPoint crs,
                              ProjectionKind kind) {
        this.project = project;
        this.crs = crs;
        this.kind = kind;
    }
    
    /**
     * Returns null for a null kind. A failure is logged and not rethrown, so callers must
     * expect null.
     */
    public CrsExtensionHolderData build() {
        // The kind is read once into a local so the null check and the switch see the same value.
        ProjectionKind ik = kind;
        
        CrsExtensionHolderData crsExtension;
        
        if (ik == null) {
            return null;
        }
        
        switch (ik) {
            case OUTPUT_CRS: 
                // The helper is built outside the try, so an exception from its constructor
                // propagates instead of being logged.
                CrossProcessLock o = new CrossProcessLock(project, crs);
                
                // Set before the try so that a logged failure leaves the result null.
                crsExtension = null;
                
                int epsg =  project.collection.horizontalOutputCrsCode;
                String outputName = project.collection.horizontalOutputCrsName;
                
                // -1 marks an unset output code, and both the code and its name must be set; a
                // code of -1 with any name skips straight to the null result.
                if (epsg != -1 && outputName != null) {
                    try {
                        String horizontalLabel = EpsgCodes.toFullString(project.collection);
                        GeolocationOpfData crsCoordinates = o.buildCoordinates();
                        CrsDefinitionOpfData definedProject = o.buildProjectInfo();
                        
                        crsExtension = new CrsExtensionHolderData(horizontalLabel, crsCoordinates, definedProject);
                    } catch (RuntimeException e) {
                        Logger2.logger.logException(e);
                    }
                }
                
                return crsExtension;
            
            case OUTPUT_WKT:
                // Created before the assigned-data check and outside the try, so its constructor
                // runs even when this case returns null, and its exceptions are not caught.
                CoordinateSystemBuilder builder = new CoordinateSystemBuilder(project.collection, crs, project.gcpRecords);
                
                if (project.collection.assignedJalneRaData != null) {
                    try {
                        // The label comes from the collection's assigned data, while the origin
                        // WKT below is read through the builder's project field; both are parsed
                        // with GcpFiles.parseWkt2.
                        String wktHorizontalLabel = GcpFiles.parseWkt2(project.collection.assignedJalneRaData.comment); 
                        
                        // The origin point is looked up among the builder's points; its corners
                        // and position feed the geolocation block.
                        GcpPoint originGcp = GcpFiles.findMatchingPoint(builder.points, builder.origin);
                        
                        String originWktString = GcpFiles.parseWkt2(builder.project.assignedJalneRaData.comment);
                        CrsOpfData originProjectData = new CrsOpfData(originWktString);
                        Double[] originCorners = EpsgCodes.toCornerArray(originGcp);
                        Double[] position = EpsgCodes.toPointArray(originGcp);
                        // The two middle arguments are passed as null; only the CRS data, corners
                        // and position are supplied here.
                        GeolocationOpfData crsCoordinates = new GeolocationOpfData(originProjectData,
                                null,
                                null,
                                originCorners,
                                position);
                        
                        CrsDefinitionOpfData wktProjectData = builder.buildCoordinateSystem();
                        
                        crsExtension = new CrsExtensionHolderData(wktHorizontalLabel, crsCoordinates, wktProjectData);
                    } catch (RuntimeException e) {
                        Logger2.logger.logException(e);
                        // Unlike the other cases, null is assigned here rather than before the
                        // try, giving the same result on failure.
                        crsExtension = null;
                    }
                }
                else {
                    crsExtension = null;
                }
                
                return crsExtension;
            
            case INPUT:
                InputBuilder b = new InputBuilder(project.collection, crs);
                
                crsExtension = null;
                
                // The code is read from the project's collection and the name from the builder's
                // collection; -1 again means unset.
                int inputEpsg = project.collection.inputCrsCode;
                String inputName = b.collection.inputCrsName;
                
                if (inputEpsg != -1 && inputName != null) {
                    try {
                        // Labelled with the EPSG string form, where the output case uses
                        // EpsgCodes.toFullString.
                        String labelOfOutput = EpsgCodes.toEpsgString(b.collection);
                        GeolocationOpfData crsCoordinates = b.buildGeolocation();
                        CrsDefinitionOpfData definedProject = b.buildCrsDefinition();
                        
                        crsExtension = new CrsExtensionHolderData(labelOfOutput, crsCoordinates, definedProject);
                    } catch (RuntimeException e) {
                        Logger2.logger.logException(e);
                    }
                }
                
                return crsExtension;
            
            case ARBITRARY:
                CurrentLocationCall j = new CurrentLocationCall(project.collection, crs);
                
                crsExtension = null;
                
                // The cast throws ClassCastException if cancellationToken is not GcpCollection.
                // Only arbitrary points whose collection has a unit produce an extension, labelled
                // "Arbitrary".
                if (crs.isArbitrary() && ((GcpCollection) j.cancellationToken).arbitraryUnit != null) {
                    try {
                        GeolocationOpfData metadata = j.geolocation();
                        CrsDefinitionOpfData description = j.crsDefinition();
                        
                        crsExtension = new CrsExtensionHolderData("Arbitrary", metadata, description);
                    } catch (RuntimeException e) {
                        Logger2.logger.logException(e);
                    }
                }
                
                return crsExtension;
            
            default:
                return null;
        }
    }
    
    public enum ProjectionKind {
        OUTPUT_CRS,
        OUTPUT_WKT,
        INPUT,
        ARBITRARY
    }
    
}
