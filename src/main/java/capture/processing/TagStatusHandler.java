/*
 * Holds a Context and declares the four tag outcomes that TagResultProcessor.handleStatus switches
 * on, plus an empty listener type.
 */
package capture.processing;

import android.content.Context;

public class TagStatusHandler {
    public Context context;

    public TagStatusHandler(Context context) {
        this.context = context;
    }

    public interface Listener {

    }

    public enum TagStatus {
        MISSING_POSE,
        NO_TAG,
        TAG_WITHOUT_GEO_FIT,
        TAG_WITH_GEO_FIT,
    }


}
