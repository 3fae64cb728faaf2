/*
 * Plain holder that receives its collaborators in one constructor call and exposes them as final
 * public fields; it adds no behavior and does not check its arguments. The constructor's parameter
 * order differs from the field order, so callers must follow the signature.
 */
package app.actions;

import model.RateLimit;
import time.Clock;

public class ComponentRegistry {
    public final Clock clock;
    public final ConfigStore config;
    public final Tracker campaignLoader;
    public final AccountViewModel helper;
    public final ItemCache core;
    public final ProjectStateStore stateManager;
    public final RateLimit settings;
    public final SchedulerBundle bundle;

    public ComponentRegistry(ItemCache core, Clock clock, SchedulerBundle bundle, ProjectStateStore stateManager, AccountViewModel helper, RateLimit settings, Tracker campaignLoader, ConfigStore config) {
        this.core = core;
        this.clock = clock;
        this.bundle = bundle;
        this.stateManager = stateManager;
        this.helper = helper;
        this.settings = settings;
        this.campaignLoader = campaignLoader;
        this.config = config;
    }
}
