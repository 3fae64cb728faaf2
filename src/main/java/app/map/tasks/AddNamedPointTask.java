/*
 * A Runnable that holds a map and a point's name, description, position and marker type, and when
 * run gives them to the map's controller to update that point's marker. The controller is read at
 * run time, and when it is null the task does nothing.
 */
package app.map.tasks;

import app.common.MarkerType;

import checks.Preconditions2;

import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;

public final class AddNamedPointTask implements Runnable {
    public final GlobalMap map;

    public final String pointName;
    public final String description;

    public final MapController.MapPosition location;

    public final MarkerType pointType;

    @Override
    public final void run() {
        GlobalMap map = this.map;
        String pointName = this.pointName;
        String description = this.description;
        MapController.MapPosition location = this.location;
        MarkerType pointType = this.pointType;
        // Only the map and the name are checked here; description, location and type may be null
        // and are passed on unchanged.
        Preconditions2.checkParameterNotNull(map, "this$0");
        Preconditions2.checkParameterNotNull(pointName, "$name");
        // The controller is read when the task runs, not when it is built, so a controller set
        // after construction is still used.
        MapController mapController = map.mapController;
        if (mapController != null) {
            mapController.updatePointMarker(pointName, description,location, pointType);
        }
    }

    public AddNamedPointTask(GlobalMap map, String pointName,String description, MapController.MapPosition location, MarkerType pointType) {
        this.map = map;
        this.pointName = pointName;
        this.description = description;
        this.location = location;
        this.pointType = pointType;
    }
}
