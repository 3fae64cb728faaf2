package app.crs;

import android.content.res.AssetManager;

import app.crs2.EpsgCoordinateReferenceSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CrsLoader {
	public enum CrsType {
		PROJECTED_CRS,
		VERTICAL_CRS,
		GEOGRAPHIC_CRS
	}

	public interface LineFilter {
		/// Receives one CRS and returns whether reading should continue
		public boolean accept(EpsgCoordinateReferenceSystem crs);
	}

	/**
	 * loadCrs ignores the return value.
	 */
	public interface ErrorHandler {
		/// Called when reading the file fails
		public boolean onError(Exception err);
	}

	/// Load and parse a line-separated JSON file of CoordinateReferenceSystems.
	/// The filter will be called once per CRS until it returns false. The error
	/// handler is called if the file cannot be read.
	public static void loadCrs(AssetManager assetManager,
							   CrsType type,
							   LineFilter filter,
							   ErrorHandler errorHandler) {
		try {
			String path = null;
			// Each CrsType needs a case here, otherwise path stays null.
			switch (type) {
				case PROJECTED_CRS:
					path = "platform-catch-crs/generated/EPSGProjectedCoordinateReferenceSystems.json";
					break;
				case VERTICAL_CRS:
					path = "platform-catch-crs/generated/EPSGVerticalCoordinateReferenceSystems.json";
					break;
				case GEOGRAPHIC_CRS:
					path = "platform-catch-crs/generated/EPSGGeographicCoordinateReferenceSystems.json";
					break;
			}
			try (InputStream is = assetManager.open(path);
				 InputStreamReader isr = new InputStreamReader(is);
				 BufferedReader br = new BufferedReader(isr)) {
			String line = null;

			while ((line = br.readLine()) != null) {
				// The file is a JSON array with one CRS per line. Bracket lines are skipped, so
				// every other line must be one complete entry.
				if (line.equals("[") || line.equals("]")) continue;

				EpsgCoordinateReferenceSystem crs = EpsgCoordinateReferenceSystem.fromJson(line);
				// Returning false stops reading, and the remaining lines are never parsed.
				boolean keepReading = filter.accept(crs);
				if (!keepReading) break;
			}
			}
		} catch (IOException e) {
			errorHandler.onError(e);
			e.printStackTrace();
		}
	}
}
