/*
 * Holds the Application passed to the constructor in a final field.
 */
package app.actions;

import android.app.Application;

public class AppContextHolder {
    public final Application application;

    public AppContextHolder(final Application application) {
        this.application = application;
    }
}
