/*
 * Hosts the map screen: it puts a child map fragment in place and feeds it positions from three
 * sources. The sources are a bound LocationService, a local "locationBroadcast" of Android
 * Location values, and an RtkLocation stream from ConnectionManager. Plain locations are posted
 * only while ConnectionManager reports no connection and isUiActive is true, while RTK values need
 * only isUiActive. All map work is posted to the activity's UI thread and dropped when
 * getActivity() is null. The service is bound in onStart and unbound in onStop, the receiver is
 * registered in onResume and removed in onPause, and the RTK subscription runs from the
 * constructor to onDestroy.
 */
package com.gardelio.views.globalMaps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.disposables.Disposable;

import app.callbacks.DispatchRunnable;
import app.common.MarkerType;
import app.gnss2.ConnectionManager;
import app.gnss2.RtkLocation;
import app.map.tasks.AddPointTask;
import app.textfield.endicon.DeferredAction;

import analytics.AppStatus;

import com.gardelio.R;
import com.gardelio.location.LocationService;

import component.ActionRunnable;
import component.ComponentTask;

import logging.Logger2;

import io.reactivex.Observer;

public final class GlobalMap extends Fragment {
    public static final int DEFAULT_VALUE = 0;
    public LocationService locationService;
    /**
     * True only between onServiceConnected and the next onServiceDisconnected or onStop.
     */
    public boolean isBound;

    /**
     * Set in onCreate to the child GlobalMapFragment; null before that, which is why updateMarkers
     * checks it.
     */
    public MapController mapController;

    /**
     * Most recent plain location, kept even when it was not posted, so setFollowLocation(true) can
     * replay it; a broadcast without the extra sets it back to null.
     */
    public Location lastLocation;
    /**
     * Gates whether incoming positions are posted to the map; toggled only by setFollowLocation.
     */
    public boolean isUiActive = true;

    /**
     * Updated on every RTK value, even while isUiActive is false, so turning follow back on can
     * show it at once.
     */
    public RtkLocation latestPoint;

    private Disposable rtkDisposable;

    /**
     * Result of bindService; unbindService is called only when this is true.
     */
    private boolean bindRequested;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger2.INSTANCE.info("Binding Service");
            // The binder must be a LocationService.LocalBinder; any other binder makes this cast
            // throw ClassCastException.
            GlobalMap.this.locationService = ((LocationService.LocalBinder) iBinder).service;
            // Asks the service for a location right away so the map need not wait for the next
            // broadcast; a null result is stored but posts nothing.
            GlobalMap.updateLocation(GlobalMap.this, locationService != null ? locationService.requestLocation() : null);
            GlobalMap.this.isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            GlobalMap.this.locationService = null;
            GlobalMap.this.isBound = false;
        }
    };

    /**
     * Always stores newLoc, but posts it only when it is non-null, no RTK connection is active and
     * isUiActive is true. For example, with isConnected true the location is kept in lastLocation
     * and the map is left to the RTK stream.
     */
    public static final void updateLocation(GlobalMap map, Location newLoc) {
        map.lastLocation = newLoc;
        if (newLoc != null && !ConnectionManager.INSTANCE.isConnected && map.isUiActive) {
            Activity activity = map.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ComponentTask(map, newLoc, 3));
            }
        }
    }

    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns null when the intent has no "locationExtra", which clears lastLocation in
            // updateLocation.
            Location location = intent.getParcelableExtra("locationExtra");
            GlobalMap.updateLocation(GlobalMap.this, location);
        }
    };

    public final void recenterMap() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new DeferredAction(this, 6));
        }
    }

    /**
     * Posts the marker task on the UI thread; when the fragment is detached the marker is dropped,
     * not queued.
     */
    public final void addMarker(MapController.MapPosition location, String pointName, MarkerType pointType) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new AddPointTask(this, pointName, location, pointType));
        }
    }

    public final void updateMarkers() {
        Activity activity = getActivity();
        if (activity != null) {
            // Fits the camera to the markers now on the map.
            activity.runOnUiThread(() -> {
                if (mapController != null) {
                    mapController.zoomToMarkers();
                }
            });
        }
    }

    /**
     * isUiActive is stored first so that onNext and updateLocation see the new value at once. When
     * follow is false, a task is posted and nothing is replayed. When it is true, the RTK point
     * wins if one exists and the connection is up; otherwise lastLocation is replayed. For
     * example, a stored RTK point with isConnected false falls back to lastLocation, and if that
     * is null nothing happens.
     */
    public final void setFollowLocation(boolean follow) {
        this.isUiActive = follow;
        if (!follow) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new DispatchRunnable(this, 6));
                return;
            }
            return;
        }
        RtkLocation rtkLocation = this.latestPoint;
        if (rtkLocation == null || !ConnectionManager.INSTANCE.isConnected) {
            Location location = this.lastLocation;
            if (location != null) {
                Activity activity2 = getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new ComponentTask(this, location, 3));
                    return;
                }
                return;
            }
            return;
        }
        Activity activity3 = getActivity();
        if (activity3 != null) {
            activity3.runOnUiThread(new ActionRunnable(this, rtkLocation, 7));
        }
    }

    /**
     * The subscription is made once per instance and is disposed in onDestroy. Values that
     * arrive while detached still update latestPoint but post nothing.
     */
    public GlobalMap() {
        ConnectionManager.INSTANCE.subscribeRtkLocation(new Observer<RtkLocation>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can end the subscription.
                GlobalMap.this.rtkDisposable = d;
                Logger2.INSTANCE.info("Subscribed");
            }

            @Override
            public void onError(Throwable e) {
                // Only logged; after onError the Rx stream sends no more values, so RTK updates
                // stop for this instance.
                Logger2.INSTANCE.error(e);
            }

            @Override
            public void onNext(RtkLocation value) {
                GlobalMap.this.latestPoint = value;
                // Unlike updateLocation, RTK values are not gated by the connection state.
                if (GlobalMap.this.isUiActive) {
                    Activity activity = GlobalMap.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new ActionRunnable(GlobalMap.this, value, 7));
                    }
                }
            }

            @Override
            public void onComplete() {
                Logger2.INSTANCE.info("Completed");
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            FragmentManager childFm = getChildFragmentManager();
            FragmentTransaction transaction = childFm.beginTransaction();
            GlobalMapFragment globalMapFragment = new GlobalMapFragment();
            // Assigned before commit, so if commit throws IllegalStateException it is logged and
            // mapController still refers to the new fragment.
            this.mapController = globalMapFragment;
            // commit schedules the transaction rather than running it at once, so the container
            // from the layout inflated in onCreateView can exist by the time the replace runs.
            transaction.replace(R.id.map_fragment_container, globalMapFragment);
            // add the transaction to the back stack without a name
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (IllegalStateException e) {
            Logger2.INSTANCE.error(e);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.global_map_view, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        Context context = getContext();
        if (context != null) {
            // Unregistering here means broadcasts reach the fragment only while it is resumed.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this.locationReceiver);
        }
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        Context context = getContext();
        // Writes to the shared ConnectionManager singleton, whose state outlives this fragment;
        // the context stored may be null if the fragment is not attached.
        connectionManager.connectionStatus = AppStatus.OTHER;
        connectionManager.context = context;
        Context context2 = getContext();
        if (context2 != null) {
            LocalBroadcastManager.getInstance(context2).registerReceiver(this.locationReceiver, new IntentFilter("locationBroadcast"));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity != null) {
            // BIND_AUTO_CREATE creates the service if it is not running.
            this.bindRequested = activity.bindService(new Intent(getContext(), LocationService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        // Unbinds any bind made in onStart, whether or not it has connected yet.
        if (this.bindRequested) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.unbindService(this.serviceConnection);
            }
            this.bindRequested = false;
        }
        // Cleared here because an explicit unbindService does not trigger onServiceDisconnected.
        this.isBound = false;
        super.onStop();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        if (this.rtkDisposable != null) {
            // Null only if onSubscribe never ran; disposing stops onNext from holding and posting
            // for a destroyed fragment.
            this.rtkDisposable.dispose();
        }
        super.onDestroy();
    }
}
