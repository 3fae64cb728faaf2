package app.share;

import android.content.Context;

/**
 * Holds a context and a title, which stays null until set.
 */
public final class ExportContext {
    public String title;
    /** Folder of the collection being exported. */
    public String collectionFolderName;
    /** Name of the exported file. */
    public String fileName;
    public Context context;

    public ExportContext(Context exportContext) {
        context = exportContext;
    }
}
