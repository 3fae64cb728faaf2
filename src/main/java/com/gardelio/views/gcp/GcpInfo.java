/*
 * Info panel that fills the labels, coordinate values and accuracy values for one ground control
 * point. setValues writes everything in a single unit and shows the raw measurement coordinates.
 * bindPosition derives axis labels and units from the collection metadata and CRS pair, and shows
 * stored coordinates when they exist. Both use the three-decimal formatter built in the
 * constructor and finish with setAccuracyVisibility.
 */
package com.gardelio.views.gcp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;
import com.gardelio.location.LocationSources;

import app.crs2.EpsgCoordinateReferenceSystem;
import app.gcp2.GcpCollectionMetadata;
import app.geo.AxisUnit;
import app.geo.CoordinateAxes;
import app.geo.LocationCrs;
import app.geo.UnitPreference;

import gcp.GcpPoint;

import java.text.DecimalFormat;

import checks.Preconditions2;

import kotlin.NoWhenBranchMatchedException;

public class GcpInfo extends LinearLayout {

    public TextView horizontalAccuracyValue;
    public TextView xPositionValue;
    public TextView yPositionValue;
    public TextView zPositionValue;

    public TextView xPositionLabel;
    public TextView yPositionLabel;
    public TextView zPositionLabel;

    public TextView verticalAccuracyText;
    public ConstraintLayout horizontalAccuracyBackground;
    public ConstraintLayout verticalAccuracyBackground;

    public GcpInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.gcp_info, this);

        horizontalAccuracyValue = findViewById(R.id.textview_horizontal_accuracy_value);
        verticalAccuracyText = findViewById(R.id.textview_vertical_accuracy_text);

        xPositionValue = findViewById(R.id.textview_gcp_recycler_x_position_value);
        yPositionValue = findViewById(R.id.textview_gcp_recycler_y_position_value);
        zPositionValue = findViewById(R.id.textview_gcp_recycler_z_position_value);

        xPositionLabel = findViewById(R.id.textview_gcp_recycler_x_position_label);
        yPositionLabel = findViewById(R.id.textview_gcp_recycler_y_position_label);
        zPositionLabel = findViewById(R.id.textview_gcp_recycler_z_position_label);

        horizontalAccuracyBackground = findViewById(R.id.constraintlayout_horizontal_accuracy_background);
        verticalAccuracyBackground = findViewById(R.id.constraintlayout_vertical_accuracy_background);

        // Fixed to exactly three fraction digits, so 0.1 prints as "0.100"; grouping and the
        // decimal separator follow the default locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(3);
        df.setMinimumFractionDigits(3);
        decimalFormat = df;
    }

    public DecimalFormat decimalFormat;

    /**
     * The unit must be non-null, and an enum value with no case here throws
     * NoWhenBranchMatchedException. The same unit string is used for both accuracies and all three
     * axis labels.
     */
    public void setValues(GcpPoint gcpPoint, AxisUnit axisUnit) {
        Preconditions2.checkNotNull(axisUnit, "axisUnit");
        String unitString;
        switch (axisUnit) {
            case UNKNOWN:
                unitString = "-";
                break;
            case METER:
                unitString = "m";
                break;
            case FOOT_INTERNATIONAL:
                unitString = "ft";
                break;
            case FOOT_SURVEY_US:
                unitString = "ftUS";
                break;
            case DEGREE:
                unitString = "°";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        StringBuilder horizontalBuilder = new StringBuilder();
        // Value and unit, e.g. "0.012 m" (the separator is taken to be one space).
        horizontalAccuracyValue.setText(horizontalBuilder.append(decimalFormat.format(gcpPoint.measurement.horizontalAccuracy)).append(' ').append(unitString).toString());
        StringBuilder verticalBuilder = new StringBuilder();
        verticalAccuracyText.setText(verticalBuilder.append(decimalFormat.format(gcpPoint.measurement.verticalAccuracy)).append(' ').append(unitString).toString());
        // Labels read as "<name> [<unit>]", for example the easting string followed by " [m]" for
        // METER.
        xPositionLabel.setText(String.format("%s [%s]", this.getResources().getString(com.gardelio.R.string.location_easting), (Object)unitString));
        yPositionLabel.setText(String.format("%s [%s]", this.getResources().getString(com.gardelio.R.string.location_northing), (Object)unitString));

        zPositionLabel.setText(String.format("%s [%s]", this.getResources().getString(com.gardelio.R.string.location_height), (Object)unitString));

        // A local point keeps its X (easting) under latitude and its Y (northing) under longitude.
        xPositionValue.setText(decimalFormat.format(gcpPoint.measurement.coordinate.latitude));
        yPositionValue.setText(decimalFormat.format(gcpPoint.measurement.coordinate.longitude));
        zPositionValue.setText(decimalFormat.format(gcpPoint.measurement.coordinate.altitude));

        setAccuracyVisibility(gcpPoint.measurement.horizontalAccuracy);
    }

    /**
     * Builds a LocationCrs from the output system, the point's source, whether stored coordinates
     * exist and both CRSs; its axis labels and axes decide the labels and the order of values
     * below.
     */
    public void bindPosition(GcpPoint gcpPoint, GcpCollectionMetadata gcpCollectionMetadata, EpsgCoordinateReferenceSystem outputCrs, EpsgCoordinateReferenceSystem inputCrs) {
        LocationSources.PositionSource source = gcpPoint.source;
        LocationCrs transformLocationCrs = new LocationCrs(gcpCollectionMetadata.getOutputCoordinateSystem(), source, gcpPoint.coordinates != null, inputCrs, outputCrs);
        AxisUnit vUnit = gcpCollectionMetadata.getVerticalUnit();
        AxisUnit hUnit = gcpCollectionMetadata.getHorizontalUnit();
        // A vertical unit in degrees is replaced by UnitPreference.defaultUnit() before any label
        // or height is written.
        if (vUnit == AxisUnit.DEGREE) {
            vUnit = UnitPreference.defaultUnit();
        }

        // distances cannot be shown in degrees
        AxisUnit hDistanceUnit;
        if (hUnit == AxisUnit.DEGREE) {
            hDistanceUnit = AxisUnit.METER;
        } else {
            hDistanceUnit = hUnit;
        }


        CoordinateAxes localCoordinateAxes = new CoordinateAxes();

        // The X and Y labels use the horizontal unit even when it is degrees, while the accuracy
        // below uses hDistanceUnit.
        xPositionLabel.setText(this.getContext().getString(transformLocationCrs.getFirstAxisLabel()) + " [" +  localCoordinateAxes.unitSymbol(hUnit) + "]");
        yPositionLabel.setText(this.getContext().getString(transformLocationCrs.getSecondAxisLabel()) + " [" +  localCoordinateAxes.unitSymbol(hUnit) + "]");
        zPositionLabel.setText(this.getContext().getString(transformLocationCrs.getThirdAxisLabel()) + " [" +  localCoordinateAxes.unitSymbol(vUnit) + "]");

        double horizontalAccuracy = gcpPoint.measurement.horizontalAccuracy;
        double verticalAccuracy = gcpPoint.measurement.verticalAccuracy;


        CoordinateAxes sharedCoordinateAxes = new CoordinateAxes();

        // Accuracies are held in metres and converted to the display unit; here the unit symbol
        // follows the value with no space, unlike in setValues.
        verticalAccuracyText.setText(decimalFormat.format(LocationCrs.convertValue(verticalAccuracy, AxisUnit.METER, vUnit)) + sharedCoordinateAxes.unitSymbol(vUnit));
        horizontalAccuracyValue.setText(decimalFormat.format(LocationCrs.convertValue(horizontalAccuracy, AxisUnit.METER, hDistanceUnit)) + sharedCoordinateAxes.unitSymbol(hDistanceUnit));

        // This test matches the flag passed to LocationCrs above, so the labels and the values
        // come from the same case.
        if (gcpPoint.coordinates == null) {
            // Stored easting and northing print at full double precision, not the three-decimal
            // format; a latitude-first system shows the latitude first. Height is converted from
            // metres.
            boolean latitudeFirst = transformLocationCrs.axes.labels[0] == app.geo.AxisLabel.LATITUDE;
            xPositionValue.setText("" + (latitudeFirst ? gcpPoint.measurement.coordinate.latitude : gcpPoint.measurement.coordinate.longitude));
            yPositionValue.setText("" + (latitudeFirst ? gcpPoint.measurement.coordinate.longitude : gcpPoint.measurement.coordinate.latitude));
            zPositionValue.setText(decimalFormat.format(LocationCrs.convertValue(gcpPoint.measurement.coordinate.altitude, AxisUnit.METER, vUnit)));
        } else {
            CoordinateAxes coordinateAxes = transformLocationCrs.axes;
            // Degree axes print with three decimals; other units print the stored double in full,
            // so 512345.678912 stays as it is.
            if(coordinateAxes.unitSymbol(coordinateAxes.units[0]).equals("°")) {
                xPositionValue.setText("" + decimalFormat.format(gcpPoint.coordinates[0]));
                yPositionValue.setText("" + decimalFormat.format(gcpPoint.coordinates[1]));
            } else {
                xPositionValue.setText("" + gcpPoint.coordinates[0]);
                yPositionValue.setText("" + gcpPoint.coordinates[1]);
            }

            // With vertical output code -1, the height is converted. A laser height is taken as
            // metres, and any other height as the horizontal distance unit, for example
            // FOOT_SURVEY_US when that is the horizontal unit. With any other code, the stored
            // height is printed unconverted.
            if (gcpCollectionMetadata.getVerticalOutputCrsCode() == -1) {
                if (gcpPoint.isUsingLaser()) {
                    zPositionValue.setText(decimalFormat.format(LocationCrs.convertValue(gcpPoint.coordinates[2], AxisUnit.METER, vUnit)));
                } else {
                    zPositionValue.setText(decimalFormat.format(LocationCrs.convertValue(gcpPoint.coordinates[2], hDistanceUnit, vUnit)));
                }
            } else {
                zPositionValue.setText(decimalFormat.format(gcpPoint.coordinates[2]));
            }
        }

        setAccuracyVisibility(gcpPoint.measurement.horizontalAccuracy);
    }



    /**
     * Only a horizontal accuracy of exactly -1 hides both accuracy rows, and the vertical row
     * follows the horizontal value alone; any other value, including 0 or NaN, shows both rows.
     */
    public void setAccuracyVisibility(double horizontalAccuracy) {
        if (horizontalAccuracy == -1D) {
            horizontalAccuracyBackground.setVisibility(View.GONE);
            verticalAccuracyBackground.setVisibility(View.GONE);
        } else {
            horizontalAccuracyBackground.setVisibility(View.VISIBLE);
            verticalAccuracyBackground.setVisibility(View.VISIBLE);
        }
    }
}
