package app.inject;

import na.p_2;

import app.installation.g;

/**
 * A plain holder read by the factories; its fields are stored without null checks.
 */
public class ModuleDeps {
    public final w7.e_2 api;
    public final g settings;
    public final q9.b_2<p_2> logSink;
    public final q9.b_2<d4.g> analytics;

    public ModuleDeps(
            w7.e_2 api,
            g settings,
            q9.b_2<p_2> logSink,
            q9.b_2<d4.g> analytics) {
        this.api = api;
        this.settings = settings;
        this.logSink = logSink;
        this.analytics = analytics;
    }
}
