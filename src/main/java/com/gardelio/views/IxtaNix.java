/*
 * Status panel that shows positioning quality: horizontal and vertical accuracy, HDOP, fix status,
 * a receiver-type icon with an RTK label, and receiver battery level. Readings arrive through
 * updateLocation for platform Location objects or updateRtkSolution for RtkLocation values, and
 * both end by calling setFixStatus and setHdop, which hold the colour rules for those fields. The
 * constructor inflates the layout, looks up the child views and attaches ExtendGpsClickListener to
 * the extend-GPS icon; that listener's runnable later writes the tooltip field. Battery level is
 * set at construction only when ConnectionManager is connected with a known level, and later
 * changes must come through setBatteryLevel.
 */
package com.gardelio.views;

import com.gardelio.location.LocationSources;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.format.UnitConverter;

import app.gnss2.ConnectionManager;
import app.gnss2.RtkLocation;

import tooltip.Tooltip;

import util.ViewUtils;

public class IxtaNix extends ConstraintLayout {
    public TextView horizontalAccuracyText;
    public TextView verticalAccuracyText;
    public TextView hdopText;
    public TextView statusText;
    public TextView rtkText;
    public ImageView stateIcon;
    public ImageView batteryIcon;
    public TextView batteryPercentageText;
    public ImageView extendGpsIcon;
    /**
     * Its parse methods supply fix status, HDOP and provider name from each Location in
     * updateLocation.
     */
    public LocationSources locationInfo = new LocationSources();

    /**
     * ExtendGpsTipRunnable replaces this with a new Tooltip each time the extend-GPS icon is
     * tapped.
     */
    public Tooltip tooltip;

    /**
     * Recomputed on every updateLocation call; it decides whether the satellite icon and RTK label
     * are shown.
     */
    public boolean isTrimble = false;

    public IxtaNix(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because the findViewById lookups below return null until the
        // layout's children are attached to this view.
        inflate(context, R.layout.rtk_state_layout, this);

        horizontalAccuracyText = findViewById(R.id.textview_ixtanix_accuracy_horizontal_value);
        verticalAccuracyText = findViewById(R.id.textview_ixtanix_accuracy_vertical_value);
        statusText = findViewById(R.id.textview_ixtanix_status_value);
        hdopText = findViewById(R.id.textview_ixtanix_HDOP_value);
        stateIcon = findViewById(R.id.imageview_ixtanix_state);
        rtkText = findViewById(R.id.textview_ixtanix_rtk_text);
        extendGpsIcon = findViewById(R.id.imageview_ixtanix_extend_gps_source);
        batteryIcon = findViewById(R.id.imageview_ixtanix_battery);
        batteryPercentageText = findViewById(R.id.textview_ixtanix_battery_percentage);

        // The listener keeps this panel so its runnable can reach the icon and the tooltip field.
        extendGpsIcon.setOnClickListener(new ExtendGpsClickListener(this, context));

        ConnectionManager rtkConfiguration = ConnectionManager.instance;
        // A level of -1 counts as unknown, so the battery views keep their layout defaults.
        if (rtkConfiguration.isConnected && rtkConfiguration.batteryLevel != -1) {
            setBatteryLevel(rtkConfiguration.batteryLevel);
        }
    }

    public void updateLocation(Location location) {
        // The pattern "#.##" gives at most two decimals and drops trailing zeros, so 2.0 shows as
        // "2". English symbols force a dot separator. HALF_UP rounds 0.125 to "0.13", where the
        // default HALF_EVEN would give "0.12".
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        df.setRoundingMode(RoundingMode.HALF_UP);

        UnitConverter unitsConverter = new UnitConverter();

        // Both accuracies are in metres and are converted to the display unit; the same converter
        // supplies the unit symbol, so value and label agree.
        final double accuracy = unitsConverter.toDisplayAltitude(location.getAccuracy());
        final double verticalAccuracy = unitsConverter.toDisplayAltitude(location.getVerticalAccuracyMeters());
        final String unit = unitsConverter.getAltitudeUnitSymbol();

        horizontalAccuracyText.setText(ViewUtils.formatWithUnit(df, accuracy, new StringBuilder(), unit));
        verticalAccuracyText.setText(ViewUtils.formatWithUnit(df, verticalAccuracy, new StringBuilder(), unit));
        // This path has no over-1000 cut-off, so every value is shown in the primary colour.
        ViewUtils.setTextColor(this, R.color.colorPrimary, horizontalAccuracyText);
        ViewUtils.setTextColor(this, R.color.colorPrimary, verticalAccuracyText);
        // If the parser returns null, setFixStatus shows red N/A.
        setFixStatus(locationInfo.parseDiffStatus(location));
        setHdop(locationInfo.parseHdop(location));

        // An external receiver is recognised by its provider name, provided it reports HDOP and fix status
        String locationProvider = locationInfo.getProvider(location);
        // This is true only when a provider name exists, HDOP is not -1, a fix status was parsed,
        // and the lowercased name contains one of two receiver names.
        isTrimble = (locationProvider != null &&
                ((locationInfo.parseHdop(location) != -1.0F) && (locationInfo.parseDiffStatus(location) != null)) &&
                (locationProvider.toLowerCase().contains("trimble")||locationProvider.toLowerCase().contains("lefebure")));

        // An active ConnectionManager connection forces the satellite display, whatever the
        // provider check found.
        if (ConnectionManager.instance.isConnected) isTrimble = true;
        setSatelliteVisible(isTrimble);
    }

    public void updateRtkSolution(RtkLocation rtkSolution) {
        final double horizontalAccuracy = rtkSolution.horizontalAccuracy;
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        df.setRoundingMode(RoundingMode.HALF_UP);
        UnitConverter unitsConverter = new UnitConverter();
        double accuracy = unitsConverter.toDisplayAltitude(horizontalAccuracy);
        final String unit = unitsConverter.getAltitudeUnitSymbol();

        // Values above 1000 display units read as N/A in red. For example, 1500 shows N/A, while
        // 0.125 shows 0.13 with the unit.
        if (accuracy > 1000) {
            horizontalAccuracyText.setText("N/A");
            ViewUtils.setTextColor(this, R.color.redError, horizontalAccuracyText);
        } else {
            horizontalAccuracyText.setText(ViewUtils.formatWithUnit(df, accuracy, new StringBuilder(), unit));
            ViewUtils.setTextColor(this, R.color.colorPrimary, horizontalAccuracyText);
        }

        final double verticalAccuracy = rtkSolution.verticalAccuracy;
        // Vertical accuracy repeats the same format, conversion and 1000 cut-off, independently of
        // the horizontal result.
        df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        df.setRoundingMode(RoundingMode.HALF_UP);
        unitsConverter = new UnitConverter();
        double accuracyV = unitsConverter.toDisplayAltitude(verticalAccuracy);
        final String unitV = unitsConverter.getAltitudeUnitSymbol();

        if (accuracyV > 1000) {
            verticalAccuracyText.setText("N/A");
            ViewUtils.setTextColor(this, R.color.redError, verticalAccuracyText);
        } else {
            verticalAccuracyText.setText(ViewUtils.formatWithUnit(df, accuracyV, new StringBuilder(), unitV));
            ViewUtils.setTextColor(this, R.color.colorPrimary, verticalAccuracyText);
        }

        // NONE stays when the quality matches no case. Each quality maps to one status, except
        // ambiguousCorrection, where the cause picks DGPS, FLOAT or FIXED, and NONE for any other
        // cause.
        LocationSources.RtkStatus fixStatus = LocationSources.RtkStatus.NONE;

        switch (rtkSolution.quality) {
            case corrected: fixStatus = LocationSources.RtkStatus.AUTONOMOUS; break;
            case uncorrected: fixStatus = LocationSources.RtkStatus.RECKONING; break;
            case invalidCorrection: fixStatus = LocationSources.RtkStatus.NONE; break;
            case unavailable: fixStatus = LocationSources.RtkStatus.UNAVAILABLE; break;
            case ambiguousCorrection: {
                switch (rtkSolution.quality.getCause()) {
                    case pseudoRangeDifferential: fixStatus = LocationSources.RtkStatus.DGPS; break;
                    case rtkFloatingAmbiguitySolution: fixStatus = LocationSources.RtkStatus.FLOAT; break;
                    case rtkFixedAmbiguitySolution: fixStatus = LocationSources.RtkStatus.FIXED; break;
                    default: fixStatus = LocationSources.RtkStatus.NONE; break;
                }
            }
        }

        setFixStatus(fixStatus);
        // The receiver's HDOP goes through the same N/A and colour thresholds as the Location
        // path.
        setHdop(rtkSolution.hdop);
    }

    /**
     * HDOP below 0.65 is green, from 0.65 to below 1 is orange, and from 1 to 10 is red with the
     * number shown; -1 or anything above 10 shows red N/A. For example, 0.5 gives green "0.5", 0.8
     * gives orange "0.8", 2.5 gives red "2.5" and 12 gives red N/A.
     */
    public void setHdop(double hdop) {
        int hdopColorId = R.color.redError;
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Formatting happens before the range check, so the N/A branch simply overwrites the text.
        String text = df.format(hdop);

        // -1 means no HDOP; values above 10 are not shown
        if (hdop == -1 || hdop > 10)
        {
            text = "N/A";
        }
        else if (hdop < 0.65f) hdopColorId = R.color.colorGreen;
        else if (hdop < 1) hdopColorId = R.color.warningOrange;

        hdopText.setText(text);
        ViewUtils.setTextColor(this, hdopColorId, hdopText);
    }

    /**
     * true shows the satellite icon and the RTK label in the primary colour. false shows the pin
     * icon and hides the label with INVISIBLE, which keeps its space in the layout.
     */
    public void setSatelliteVisible(boolean visible) {
        if (visible) {
            stateIcon.setBackgroundResource(R.drawable.ic_satellite);
            rtkText.setVisibility(VISIBLE);
            ViewUtils.setTextColor(this, R.color.colorPrimary, rtkText);
        } else {
            stateIcon.setBackgroundResource(R.drawable.baseline_push_pin_24);
            rtkText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Marks every reading as unavailable with red N/A, except the battery, which gets the full
     * icon and green colour while its text reads N/A. The state icon and the RTK label's
     * visibility are left unchanged.
     */
    public void resetToUnavailable() {
        ViewUtils.setTextColor(this, R.color.redError, rtkText);
        ViewUtils.setTextColor(this, R.color.redError, hdopText);
        ViewUtils.setTextColor(this, R.color.redError, statusText);
        ViewUtils.setTextColor(this, R.color.redError, horizontalAccuracyText);
        ViewUtils.setTextColor(this, R.color.redError, verticalAccuracyText);
        batteryIcon.setBackgroundResource(R.drawable.ic_battery_full);
        ViewUtils.setTextColor(this, R.color.colorGreen, batteryPercentageText);

        hdopText.setText("N/A");
        statusText.setText("N/A");
        horizontalAccuracyText.setText("N/A");
        verticalAccuracyText.setText("N/A");
        batteryPercentageText.setText("N/A");
    }

    public void setFixStatus(LocationSources.RtkStatus fixStatus) {

        if(fixStatus == null)
        {
            statusText.setText("N/A");
            ViewUtils.setTextColor(this, R.color.redError, statusText);
            return;
        }

        // Only FIXED is green; every other status, including FLOAT and DGPS, is red.
        int fixStatusColorId = fixStatus.equals(LocationSources.RtkStatus.FIXED) ? R.color.colorGreen : R.color.redError;

        ViewUtils.setTextColor(this, fixStatusColorId, statusText);

        statusText.setText(fixStatus.id);
    }

    /**
     * Thresholds are strict greater-than. 81 and above shows the full icon, 61 to 80 the 60 icon
     * and 41 to 60 the 40 icon, all in green; 21 to 40 shows the 20 icon in orange, and 20 or
     * below the empty icon in red. For example, 80 gives the 60 icon. No clamping applies, so 150
     * shows "150%" with the full icon.
     */
    public void setBatteryLevel(int percentage) {
        batteryPercentageText.setText(percentage + "%");
        if (percentage > 80) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery_full);
            ViewUtils.setTextColor(this, R.color.colorGreen, batteryPercentageText);
        }
        else if (percentage > 60) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery_60);
            ViewUtils.setTextColor(this, R.color.colorGreen, batteryPercentageText);
        }
        else if (percentage > 40) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery_40);
            ViewUtils.setTextColor(this, R.color.colorGreen, batteryPercentageText);
        }
        else if (percentage > 20) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery_20);
            ViewUtils.setTextColor(this, R.color.warningOrange, batteryPercentageText);
        }
        else {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery_empty);
            ViewUtils.setTextColor(this, R.color.redError, batteryPercentageText);
        }
    }
}
