package app.calibration;

import android.content.Context;

import satellite.Characteristic;

import app.prefs.AppPreferences;
import app.util.ParamMap;

import java.util.Map;
import java.util.function.Consumer;

/**
 * A consumer that populates a map with the stored flag of each {@link Characteristic}.
 *
 * <p>The flag of a characteristic is read from {@link AppPreferences} and stored
 * in the provided {@link Map}.</p>
 *
 * @see Consumer
 */
public final class AngleLabelFiller implements Consumer<Characteristic> {

    /** The application preference store. */
    public final AppPreferences preferences;

    /** The Android context required to access preferences. */
    public final Context context;

    /** The map being filled with characteristic-to-flag mappings. */
    public final Map<Characteristic, Boolean> labels;

    /**
     * Constructs a new AngleLabelFiller with necessary dependencies.
     *
     * @param preferences the preference manager
     * @param context the android application context
     * @param labels the map to store the results in
     */
    public AngleLabelFiller(AppPreferences preferences, Context context, Map<Characteristic, Boolean> labels) {
        // Results are written into the map passed in, and callers read them from that same map.
        this.preferences = preferences;
        this.context = context;
        this.labels = labels;
    }

    /**
     * Reads the preference for a specific characteristic and stores it in the map.
     *
     * @param characteristic the characteristic to look up
     */
    @Override
    public void accept(Characteristic characteristic) {
        // Construct the persistent preference key and retrieve its value
        ParamMap<String, Boolean> prefKey = preferences.getVidocSatelliteFlag(characteristic.name());
        // The key comes from the characteristic's enum name, so renaming a constant changes which
        // stored flag is read.
        Boolean isEnabled = preferences.getBooleanPref(prefKey, context);

        // An existing entry for the characteristic is overwritten, so a repeated pass leaves one
        // entry per constant.
        labels.put(characteristic, isEnabled);
    }
}
