package component;

import android.location.Location;

import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;

import concurrent.DelegatingFuture;
import gauges.GaugeCollector;
import inject.Provider;
import metrics.GaugeReading;
import tasks.TaskSource;

/** Runs one of several actions, chosen by {@code kind}. */
public final class ComponentTask implements Runnable {
    /**
     * 0 pairs LazySet with Provider, 1 Runnable with completer, 2 GaugeCollector with TaskSource,
     * any other GlobalMap with Location.
     */
    public final int kind;

    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LazySet lazySet = (LazySet) target;
                Provider provider = (Provider) argument;
                // Check and add run under the set's lock; before values exist the provider is
                // queued, afterwards it is resolved at once.
                synchronized (lazySet) {
                    if (lazySet.values == null) {
                        lazySet.providers.add(provider);
                    } else {
                        lazySet.values.add(provider.get());
                    }
                }
                break;
            case 1:
                Runnable runnable = (Runnable) target;
                DelegatingFuture.Completer completer = (DelegatingFuture.Completer) argument;
                // Success completes with null; any Exception is stored in the completer and not
                // rethrown, while Errors propagate.
                try {
                    runnable.run();
                    ((DelegatingFuture.FutureCompleter) completer).set(null);
                } catch (Exception e) {
                    ((DelegatingFuture.FutureCompleter) completer).setException(e);
                }
                break;
            case 2:
                GaugeCollector localThis = (GaugeCollector) this.target;
                TaskSource taskSource = (TaskSource) this.argument;
                GaugeReading task = localThis.collectReading(taskSource);
                // Null readings are dropped.
                if (task != null) {
                    localThis.readings.add(task);
                }
                break;
            default:
                GlobalMap thisGlobalMap = (GlobalMap) this.target;
                Location locationTask = (Location) this.argument;
                MapController tmpMapController = thisGlobalMap.mapController;
                // Without a controller the location is ignored.
                if (tmpMapController != null) {
                    tmpMapController.centerOn(new MapController.MapPosition(locationTask));
                    break;
                }
                break;
        }
    }

    public ComponentTask(Object target, Object argument, int kind) {
        this.kind = kind;

        this.target = target;
        this.argument = argument;
    }
}
