/*
 * Mutable holder for an index, name and enabled flag, defaulting to 0, "" and false. The Context
 * argument is ignored.
 */
package app.upload;

import android.content.Context;

public class UploadStats {
    public int index = 0;
    public String name = "";
    public boolean enabled = false;

    public UploadStats(Context context) { }
}
