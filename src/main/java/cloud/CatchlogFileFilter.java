package cloud;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the capture log of a project (catchLog.ndjson), as the demo download names it.
 */
public final class CatchlogFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.contains("catchLog.ndjson");
    }
}
