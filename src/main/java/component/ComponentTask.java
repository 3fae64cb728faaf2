/*
 * Recenters a GlobalMap on a Location when run; the kind value is stored but every value takes the
 * same branch.
 */
package component;

import android.location.Location;

import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;


/** Runs one of several actions, chosen by {@code kind}. */
public final class ComponentTask implements Runnable {
    /**
     * Any kind pairs a GlobalMap with a Location.
     */
    public final int kind;

    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (kind) {
            default:
                GlobalMap thisGlobalMap = (GlobalMap) this.target;
                // The casts fail with ClassCastException if the constructor received objects of
                // other types.
                Location locationTask = (Location) this.argument;
                MapController tmpMapController = thisGlobalMap.mapController;
                // Without a map controller the location is dropped and nothing is moved.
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
