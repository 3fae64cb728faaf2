package app.bridges;

import app.dialogs.CrsSearchDialog;

/**
 * Search listener of a CRS list opened by an output CRS view; the list writes the chosen geoid
 * into that view.
 */
public final class OutputCrsSearchListener implements CrsSearchDialog.SearchListener {
    public final Object view;

    public OutputCrsSearchListener(Object view) {
        this.view = view;
    }
}
