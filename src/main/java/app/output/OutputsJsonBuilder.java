/*
 * Builds the JSON object that lists the requested processing outputs and, optionally, the output
 * coordinate system. It also holds the JSON media type and the log bundle name used elsewhere.
 */
package app.output;

import okhttp3.MediaType;

import app.crs2.CrsPair;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutputsJsonBuilder {
	public static final MediaType JSON_MEDIA_TYPE = MediaType.get(
		"application/json; charset=utf-8"
	);

	public enum LogBundleType {
		LOG_FILE_BUNDLE("log_file_bundle");
		public final String value;

		LogBundleType(String value) {
			this.value = value;
		}
	}

	/**
	 * Point cloud and mesh are always listed. DSM is added when canGenerateDsmOrtho is true, and
	 * ortho only when simpleModeOnly is also true. For example, (true, false, null) gives
	 * {"outputs":["point_cloud","mesh","dsm"]}.
	 */
	public static JSONObject createOutputsJson(boolean canGenerateDsmOrtho, boolean simpleModeOnly, CrsPair output_Crs) {
		JSONObject outputsInfo = new JSONObject();
		JSONArray outputs = new JSONArray();
		try {
			if (output_Crs != null) {
				final Integer horizontalEpsg = output_Crs.horizontalEpsg;
				if (horizontalEpsg != null) outputsInfo.put("output_cs_horizontal", (int) horizontalEpsg);
				final Integer verticalEpsg = output_Crs.verticalEpsg;
				// A vertical EPSG of -1 is left out the same as a null one.
				if (verticalEpsg != null && ((int) verticalEpsg) != -1)
					outputsInfo.put("output_cs_vertical", (int) verticalEpsg);
				String geoidName = output_Crs.geoidName;
				if (geoidName != null) outputsInfo.put("output_cs_geoid", geoidName);
				else {
					Float geoidHeight = output_Crs.geoidHeight;
					if (geoidHeight != null) outputsInfo.put("output_cs_geoid_height", geoidHeight);
				}
			}

			outputs.put(OutputType.POINT_CLOUD.getOutputs());
			outputs.put(OutputType.MESH.getOutputs());

			if (canGenerateDsmOrtho) {
				outputs.put(OutputType.DSM.getOutputs());
				if (simpleModeOnly) outputs.put(OutputType.ORTHO.getOutputs());
			}

			outputsInfo.put("outputs", outputs);
		} catch (JSONException e) {
			Logger2.INSTANCE.error(e);
		}
		return outputsInfo;
	}
}
