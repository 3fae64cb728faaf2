package processing;

import app.crs2.CrsPair;

/**
 * Output options read from a project's metadata before it is sent for processing. outputCrs is
 * null when the metadata holds none, and callers clear it when a site localization replaces it.
 */
public final class PreflightResult {
    public final boolean hasDsm;
    public final boolean hasOrtho;
    public CrsPair outputCrs;

    public PreflightResult(boolean hasDsm, boolean hasOrtho, CrsPair outputCrs) {
        this.hasDsm = hasDsm;
        this.hasOrtho = hasOrtho;
        this.outputCrs = outputCrs;
    }
}
