/*
 * Serves two roles chosen by kind. As a component factory it either returns target as a fixed
 * instance or hands a qualified key and the container to FirebasePerfRegistrar.b. As a consumer it
 * either clears a remote config reference on error or turns a campaigns response into a set of
 * analytics event names to subscribe to. Kind 0 picks the first branch in both methods and any
 * other value the second.
 */
package component;

import android.text.TextUtils;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.perf.FirebasePerfRegistrar;

import java.util.HashSet;
import java.util.Objects;

import campaigns.CampaignsResponse;
import content.CampaignContent;
import io.reactivex.functions.Consumer;
import logging.LogUtil;
import triggers.TriggerCondition;

/** Component factory and consumer whose behavior is chosen by {@code kind}. */
public final class DispatchAdapter implements ComponentFactory, Consumer {
    public final int kind;

    public final Object target;

    @Override
    public Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                return this.target;
            default:
                return FirebasePerfRegistrar.b((Qualified) this.target, container);
        }
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0: {
                app.actions.AppComponents localThis = (app.actions.AppComponents) this.target;
                Throwable error = (Throwable) value;
                // Kind 0 treats the value as a failure and only drops the remoteConfig reference.
                localThis.remoteConfig = null;
                break;
            }
            default: {
                app.actions.AnalyticsListener localThis = (app.actions.AnalyticsListener) this.target;
                CampaignsResponse params = (CampaignsResponse) value;
                Objects.requireNonNull(localThis);

                // A set collects each non-empty event name once, so two campaigns triggered by the
                // same event add one entry.
                HashSet<String> triggers = new HashSet<>();
                for (CampaignContent aContextualConfig : params.getMessages()) {
                    for (TriggerCondition targetPredicate : aContextualConfig.getTriggers()) {
                        if (!TextUtils.isEmpty(targetPredicate.getEvent().getName())) {
                            triggers.add(targetPredicate.getEvent().getName());
                        }
                    }
                }
                // Above 50 names a warning is logged, and the whole set is registered.
                if (triggers.size() > 50) {
                    LogUtil.warn("Too many contextual triggers defined - limiting to 50");
                }

                LogUtil.debug("Updating contextual triggers for the following analytics events: " + triggers);

                localThis.subscription.registerEventNames(triggers);
                break;
            }
        }
    }

    public DispatchAdapter(Object target, int kind) {
        this.kind = kind;

        this.target = target;
    }
}
