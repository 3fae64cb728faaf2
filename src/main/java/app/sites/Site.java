package app.sites;

import android.content.Context;

import app.format.UnitConverter;
import util.CoordinateUtils;
import app.site.PositionStats;

import com.gardelio.R;

/**
 * Encapsulates all information about a site.
 */
public class Site {
    public double latitude;
    public String name;
    public int id;
    public Context context;
    public String uuid;
    public Double distanceMeters;
    public String distanceLabel;
    public PositionStats details;

    /**
     * Leaves distanceMeters null, so SiteSorter puts such sites last. Latitude stays 0 and context
     * stays null.
     */
    public Site(String name, int id, String uuid, String distanceLabel) {
        this.name = name;
        this.id = id;
        this.uuid = uuid;
        this.distanceLabel = distanceLabel;
    }

    /**
     * Constructor for the site information.
     * @param name The site name
     * @param id The site id
     * @param longitude The site longitude
     * @param latitude The site latitude
     * @param userLongitude The user's longitude
     * @param userLatitude The user's latitude
     */
    public Site(String name, int id, String uuid, double longitude, double latitude, double userLongitude, double userLatitude, Context context) {
        this.name = name;
        this.id = id;
        this.uuid = uuid;
        this.latitude = latitude;
        this.context = context;
        // Computed even for the -1 and 0 marker coordinates, so this constructor never leaves
        // distanceMeters null.
        double distance =  CoordinateUtils.distanceBetween(latitude, userLatitude, longitude, userLongitude);
        this.distanceMeters = distance;
        // Only the exact marker latitude -1 means empty, and exactly 0 counts as unknown location.
        if (latitude == -1) {
            this.distanceLabel = context.getString(R.string.project_upload_site_empty);
        } else if (latitude == 0) {
            this.distanceLabel = context.getString(R.string.project_upload_site_unknown_location);
        } else {
            UnitConverter converter = new UnitConverter();
            double value;
            String unit;
            // Below 2000 m, the distance uses toDisplayAltitude and the altitude unit. From 2000 m
            // up, it is shown in km or miles.
            if (distance < 2000) {
                value = converter.toDisplayAltitude(distance);
                unit = converter.getAltitudeUnitSymbol();
            } else {
                // For example, 5000 m gives 5 km, or 5 / 1.609344 ≈ 3.1 mi.
                value = distance / 1000;
                switch (converter.unitSystem) {
                    case IMPERIAL:
                        value = value / 1.609344;
                        break;
                    default:
                        break;
                }

                // Must pick the same case as the conversion above, so the number and unit agree.
                switch (converter.unitSystem) {
                    case IMPERIAL:
                        unit = UnitConverter.DistanceUnit.mi.toString();
                        break;
                    default:
                        unit = UnitConverter.DistanceUnit.km.toString();
                        break;
                }
            }
            // The cast truncates, so 3.9 mi is shown as 3.
            this.distanceLabel = context.getString(R.string.project_upload_site_distance, (int) value, unit);
        }
    }

}
