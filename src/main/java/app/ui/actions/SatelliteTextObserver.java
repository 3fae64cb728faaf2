/*
 * One observer class serves two screens, chosen by the kind given at construction. Kind 0 treats
 * the owner as an UploadDialog and shows a String. Any other kind treats the owner as a
 * VidocConnectionFragment and renders a SatelliteInfo. For the fragment it writes the elevation
 * angle with a degree sign. It then joins, via getCaption, the localized captions of every
 * characteristic whose status is true into a comma-separated title.
 */
package app.ui.actions;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.gardelio.R;

import java.util.Map;

import satellite.Characteristic;
import app.gnss.SatelliteInfo;
import app.calibration.VidocConnectionFragment;
import kotlin.NoWhenBranchMatchedException;
public final class SatelliteTextObserver implements Observer {
    public final int kind;
    public final Object owner;

    public SatelliteTextObserver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        // Owner and value types must match the kind; a mismatch throws ClassCastException at the
        // casts below.
        switch (kind) {
            case 0: {
                UploadDialog dialog = (UploadDialog) owner;
                String message = (String) value;
                // Shows the message as the credits balance description.
                dialog.activity.runOnUiThread(() -> dialog.creditsBalanceDescription.setText(message));
                break;
            }

            default: {
                VidocConnectionFragment fragment = (VidocConnectionFragment) owner;
                SatelliteInfo info = (SatelliteInfo) value;

                // The result of getAngle is concatenated as its string form, followed by the
                // degree sign.
                fragment.satelliteAngle.setText(info.elevation.getAngle() + "°");

                StringBuilder result = new StringBuilder();
                Context context = fragment.context;
                // Captions follow the map's iteration order, so their order in the title depends
                // on the Map that SatelliteInfo supplies.
                for (Map.Entry<Characteristic, Boolean> entry : info.satelliteStatus.entrySet()) {
                    Characteristic key = entry.getKey();
                    // entry.getValue() is unboxed here, so a null status throws
                    // NullPointerException.
                    if (entry.getValue()) {
                        // For example, two true characteristics with captions A and B build "A, B,
                        // ", which is trimmed to "A, B".
                        result.append(getCaption(key, context)).append(", ");
                    }
                }
                // Drop the trailing separator
                fragment.satelliteTitle.setText(result.subSequence(0, result.length() - 2).toString());
                break;
            }
        }
    }

    /**
     * Maps each characteristic to its localized caption. Any other value throws
     * NoWhenBranchMatchedException.
     */
    private static String getCaption(Characteristic characteristic, Context context) {
        switch (characteristic) {
            case GPS:
                return context.getString(R.string.rtk_satellite_type_gps);
            case GLONASS:
                return context.getString(R.string.rtk_satellite_type_glonass);
            case QZSS:
                return context.getString(R.string.rtk_satellite_type_qzss);
            case BEI_DOU:
                return context.getString(R.string.rtk_satellite_type_beidou);
            case GALILEO:
                return context.getString(R.string.rtk_satellite_type_galileo);
            case SBAS:
                return context.getString(R.string.rtk_satellite_type_sbas);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
