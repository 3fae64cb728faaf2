/*
 * Accepts an entry only when its name exactly matches one of four fixed log or GPS file names,
 * whatever directory it is in.
 */
package app.cloud.projects;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFileFilter implements FilenameFilter {
	public static final LogFileFilter INSTANCE = new LogFileFilter();

	@Override
	public final boolean accept(File file, String name) {
		String fileName = name;
		if (!fileName.equals("catchLog.ndjson") && !fileName.equals("gps_positions.csv") && !fileName.equals("vigramGPS.csv") && !fileName.equals("vigramNMEA.csv")) {
			return false;
		}
		return true;
	}
}
