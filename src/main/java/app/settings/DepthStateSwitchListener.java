/*
 * Persists the save-depth switch as a tri-state: checked stores TRUE and unchecked stores FALSE,
 * so this listener never writes UNKNOWN.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import app.ar.ArSession;
import app.prefs.AppPreferences;

public final class DepthStateSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final DeveloperSettingsDialog owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Context context = owner.getContext();
        ArSession.TriState mode = isChecked ? ArSession.TriState.TRUE : ArSession.TriState.FALSE;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stores the enum name as a string under the key of isSaveDepthDataEnabled in the default
        // shared preferences; apply() writes to disk asynchronously.
        editor.putString(AppPreferences.isSaveDepthDataEnabled.key, mode.name());
        editor.apply();
    }

    public DepthStateSwitchListener(DeveloperSettingsDialog owner) {
        this.owner = owner;
    }

}
