/*
 * Captures the generic type ArrayList of License so Gson can rebuild a typed list from JSON.
 */
package cloud.lorvovel;

import com.google.gson.reflect.TypeToken;
import com.gardelio.cloud.license.License;

import java.util.ArrayList;

public class LicenseListType extends TypeToken<ArrayList<License>> {
	public LicenseListType(LicenseManager licenseManager) {
		super();
	}
}
