package app.ar;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gardelio.location.LocationService;

public class LocationServiceConnection implements ServiceConnection {
    public final ArFrameController owner;

    public LocationServiceConnection(ArFrameController arFrameController) {
        this.owner = arFrameController;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Object[] arguments = {};
        fk.a_2.a.a("Binding Service", arguments);
        // The binder must be a LocationService.LocationBinder; any other binder throws
        // ClassCastException here.
        this.owner.captureState.locationService = ((LocationService.LocationBinder) service).getService();
        this.owner.captureState.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // locationService and bound are always set together on connect and cleared together here.
        this.owner.captureState.locationService = null;
        this.owner.captureState.bound = false;
    }
}
