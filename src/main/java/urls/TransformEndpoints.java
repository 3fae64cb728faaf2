/*
 * Holds two fixed transform and calibration endpoint strings, assigned from literals in a static
 * block.
 */
package urls;

public class TransformEndpoints {
	public static final String TRANSFORM_URL;
	public static final String CALIBRATION_URL;

	static {
		String cloudHost = AccountUrls.CLOUD_HOST;
		TRANSFORM_URL = "https://api.webgis.vendor.example/bumblebee/v0/transform3d";
		CALIBRATION_URL = "https://api.webgis.vendor.example/bumblebee/v0/calibration";
	}

}
