/*
 * Decides once, in the constructor, whether data collection is enabled: a value stored in a
 * private SharedPreferences file named with the persistence key wins, then a manifest meta-data
 * entry, and otherwise true. Both lookups go through a device-protected storage context. The
 * Publisher is only stored.
 */
package firebase.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

public class DataCollectionConfig {
  public final Context context;
  public final SharedPreferences prefs;

  public final Publisher provider;

  public boolean dataCollectionEnabled;

  public DataCollectionConfig(
      Context context, String persistenceKey, Publisher provider) {
    // The parameter is replaced before use, so the stored context and the preferences file both
    // live in device-protected storage, which Android allows reading before the user unlocks the
    // device.
    context = ContextCompat.createDeviceProtectedStorageContext(context);
    this.context = context;
    this.prefs = context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
    this.provider = provider;

    this.dataCollectionEnabled = getDataCollectionEnabledOptionFromSettings();
  }

  /**
   * Returns the value of a boolean metadata option to enable or disable data collection, as
   * specified in the preferences or application info.
   */
  private boolean getDataCollectionEnabledOptionFromSettings() {
    // The contains check lets a stored false override the manifest; the true passed to getBoolean
    // applies only if the key vanishes between the two calls.
    if (prefs.contains("firebase_data_collection_default_enabled")) {
      return prefs.getBoolean("firebase_data_collection_default_enabled", true);
    }
    // Check the manifest.
    try {
      final PackageManager packageManager = context.getPackageManager();
      if (packageManager != null) {
        final ApplicationInfo applicationInfo =
            packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null) {
          if (applicationInfo.metaData != null
              && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
            // Bundle.getBoolean yields false when the key holds a non-boolean value, so a mistyped
            // manifest entry disables collection instead of falling through to true.
            return applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // Fall through to the default.
    }

    // Default to enabled.
    return true;
  }
}
