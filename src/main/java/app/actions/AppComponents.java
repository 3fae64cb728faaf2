/*
 * Holds three components fixed at construction, plus a mutable remoteConfig field that the
 * constructor does not set, so it starts null.
 */
package app.actions;

import android.app.Application;

public class AppComponents {

    public final FileStorage storage;
    public final Application application;
    public final o9.a_2 logger;
    public za.e_2 remoteConfig;

    public AppComponents(FileStorage storage, Application application, o9.a_2 logger) {
        this.storage = storage;
        this.application = application;
        this.logger = logger;
    }
}
