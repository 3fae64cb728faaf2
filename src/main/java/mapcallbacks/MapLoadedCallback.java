package mapcallbacks;

import com.gardelio.activities.DetailedProjectsActivity;

import mapping.ProjectMapLoader;

/** Once the project is on the map, the processing dialog may close. */
public final class MapLoadedCallback implements ProjectMapLoader.OnLoadedListener {
    public final DetailedProjectsActivity activity;
    public final int kind;

    public MapLoadedCallback(DetailedProjectsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onMapLoaded() {
        activity.dismissProcessingDialog();
    }
}
