/*
 * Holds four dependencies in final fields set at construction. The factories in this package read
 * api, logSink and analytics from it.
 */
package app.inject;

import com.google.firebase.inject.Provider;

import na.p_2;

import app.installation.g;

public class ModuleDeps {
    public final w7.e_2 api;
    public final g settings;
    public final Provider<p_2> logSink;
    public final Provider<d4.g> analytics;

    public ModuleDeps(
            w7.e_2 api,
            g settings,
            Provider<p_2> logSink,
            Provider<d4.g> analytics) {
        this.api = api;
        this.settings = settings;
        this.logSink = logSink;
        this.analytics = analytics;
    }
}
