/*
 * Groups five injected dependencies in final fields set once by the constructor. These are a
 * ServiceClient provider, the config store, the Application, the analytics provider and the
 * AppContextHolder. The ServiceClient is kept as a Provider, so it is only obtained when get is
 * called.
 */
package app.actions;

import android.app.Application;

import app.metrics.AnalyticsProvider;
import app.store.ConfigStore;

import javax.inject.Provider;

public class ComponentHolder {
    public final Provider<ServiceClient> provider;
    public final ConfigStore client;
    public final Application application;
    public final AnalyticsProvider analytics;
    public final AppContextHolder context;

    public ComponentHolder(final Provider<ServiceClient> provider, final ConfigStore client,
            final Application application, final AnalyticsProvider analytics, final AppContextHolder context) {
        this.provider = provider;
        this.client = client;
        this.application = application;
        this.analytics = analytics;
        this.context = context;
    }
}
