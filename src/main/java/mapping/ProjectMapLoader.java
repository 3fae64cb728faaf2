package mapping;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;

import app.project2.ProjectMetadata;

/**
 * Puts a project on the map once the map is ready: a marker at the project's origin, with the
 * camera on it. A project without an origin (-1, as the metadata reports it) gets no marker. The
 * listener hears when this is done.
 */
public final class ProjectMapLoader implements OnMapReadyCallback {
    public interface OnLoadedListener {
        void onMapLoaded();
    }

    public static final float ZOOM = 17f;

    public final Context context;
    public final File projectDirectory;
    public OnLoadedListener listener;

    public ProjectMapLoader(Context context, File projectDirectory) {
        this.context = context;
        this.projectDirectory = projectDirectory;
    }

    public void setOnLoadedListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        ProjectMetadata metadata = new ProjectMetadata(context, projectDirectory.getName());
        double latitude = metadata.getOriginLatitude();
        double longitude = metadata.getOriginLongitude();
        if (latitude != -1 && longitude != -1) {
            LatLng origin = new LatLng(latitude, longitude);
            map.addMarker(new MarkerOptions().position(origin).title(metadata.getName()));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, ZOOM));
        }
        if (listener != null) {
            listener.onMapLoaded();
        }
    }
}
