/*
 * Builds a fresh AppComponents on each get() call, taking the file storage, the Application and
 * the app logger from three injected providers.
 */
package app.actions;

import android.app.Application;

import javax.inject.Provider;
import telemetry.AppLogger;

public final class ComponentFactory implements Provider {
    public final Provider<FileStorage> sessionProvider;
    public final Provider<Application> applicationProvider;
    public final Provider<AppLogger> analyticsProvider;

    public ComponentFactory(Provider<FileStorage> sessionProvider, Provider<Application> applicationProvider, Provider<AppLogger> analyticsProvider) {
        this.sessionProvider = sessionProvider;
        this.applicationProvider = applicationProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public Object get() {
        // All three providers are queried again on every call, in this order, so each result gets
        // whatever instances those providers hand out at that moment.
        FileStorage storage = this.sessionProvider.get();
        Application application = this.applicationProvider.get();
        AppLogger logger = this.analyticsProvider.get();
        return new AppComponents(storage, application, logger);
    }
}
