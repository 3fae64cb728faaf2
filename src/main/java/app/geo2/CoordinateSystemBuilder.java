/*
 * Builds a coordinate system definition for a point collection from the WKT2 text parsed out of
 * its assignedJalneRaData comment. It adds arbitrary horizontal and vertical axis sets in that
 * data's unit. The result is null when the collection has no assignedJalneRaData or the comment
 * yields no WKT2.
 */
package app.geo2;

import java.util.ArrayList;

import app.gcp2.GcpCollection;
import gcp.GcpPoint;
import app.gcp4.GcpFiles;
import app.opf.AxesOpfData;
import app.opf.CrsDefinitionOpfData;
import app.opf.CrsDetailsOpfData;
import app.opf.CrsOpfData;

public class CoordinateSystemBuilder {
    public GcpPoint origin;
    public ArrayList<GcpPoint> points;
    public GcpCollection project;

    public CoordinateSystemBuilder(GcpCollection project, GcpPoint origin, ArrayList<GcpPoint> points) {
        this.origin = origin;
        this.points = points;
        this.project = project;
    }

    public final CrsDefinitionOpfData buildCoordinateSystem() {
        if (this.project.assignedJalneRaData == null) {
            return null;
        } else {
            String wkt2 = GcpFiles.parseWkt2(
                    this.project.assignedJalneRaData.comment);
            if (wkt2 == null) {
                return null;
            }
            CrsOpfData crs = new CrsOpfData(wkt2);
            // Axis order is Northing then Easting, and each axis is labelled with the unit enum
            // constant's name() string.
            CrsDetailsOpfData horizontal = new CrsDetailsOpfData("Horizontal Arbitrary", null, null, null, new AxesOpfData[]{
                    new AxesOpfData("Northing", this.project.assignedJalneRaData.unit.name()),
                    new AxesOpfData("Easting", this.project.assignedJalneRaData.unit.name()),
            });
            CrsDetailsOpfData vertical = new CrsDetailsOpfData("Vertical Arbitrary", null, null, null, new AxesOpfData[]{
                    new AxesOpfData("Height", this.project.assignedJalneRaData.unit.name()),
            });
            // Geoid and geoid height are taken from the collection itself, not from
            // assignedJalneRaData.
            return new CrsDefinitionOpfData(crs, project.geoid, project.geoidHeight, horizontal, vertical);
        }
    }

}
