/*
 * Decides whether removeIf drops a geoid name. A name is dropped when its search text lacks the
 * query. That text is the lower-cased, space-free name plus " - epsg:" and the code of the
 * dialog's selectedCrs, read each time test runs.
 */
package app.dialogs;

import text.TextNormalizer;

import java.util.function.Predicate;

public final class CrsNameFilter implements Predicate {
    public final CrsSearchDialog dialog;
    public final String query;

    public CrsNameFilter(CrsSearchDialog crsSearchDialog, String query) {
        this.dialog = crsSearchDialog;
        this.query = query;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object item) {
        CrsSearchDialog crsSearchDialog = this.dialog;
        String query = this.query;
        String name = (String) item;
        return !TextNormalizer.normalize(name.toLowerCase().replace(" ", "") + " - epsg:" + crsSearchDialog.selectedCrs.code).contains(query);
    }
}
