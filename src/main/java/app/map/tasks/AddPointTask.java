/*
 * A Runnable that, when run, adds a new marker to a map's controller for a named point at a given
 * position and marker type. Unlike the named-point task it creates a marker rather than updating
 * one and carries no description. If the map has no controller at run time, nothing is added.
 */
package app.map.tasks;

import app.common.MarkerType;

import checks.Preconditions2;

import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;

public final class AddPointTask implements Runnable {
    public final GlobalMap map;

    public final String pointName;

    public final MapController.MapPosition location;

    public final MarkerType pointType;

    @Override
    public final void run() {
        GlobalMap map = this.map;
        String pointName = this.pointName;
        MapController.MapPosition location = this.location;
        MarkerType pointType = this.pointType;
        // All four inputs must be non-null; the checks run when the task runs, so a bad value
        // fails on whichever thread runs it, not where the task was built.
        Preconditions2.checkParameterNotNull(map, "this$0");
        Preconditions2.checkParameterNotNull(pointName, "$pointName");
        Preconditions2.checkParameterNotNull(location, "$location");
        Preconditions2.checkParameterNotNull(pointType, "$pointType");
        MapController localMapController = map.mapController;
        if (localMapController != null) {
            // A new Marker object is built on every run.
            localMapController.addMarker(new MapController.Marker(pointName, location, pointType, null, 8));
        }
    }

    public AddPointTask(GlobalMap map, String pointName, MapController.MapPosition location, MarkerType pointType) {
        this.map = map;
        this.pointName = pointName;
        this.location = location;
        this.pointType = pointType;
    }
}
