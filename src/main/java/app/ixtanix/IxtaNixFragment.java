package app.ixtanix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gardelio.views.IxtaNix;

import app.callbacks2.ActivityCallback;
import app.gnss2.ConnectionManager;
import app.gnss2.RtkLocation;
import app.vidoc.VidocConnector;
import io.reactivex.observers.DisposableObserver;

/**
 * The RTK status panel of the capture screen: an IxtaNix view fed with the receiver's solutions.
 * A tap asks VidocConnector where the receiver link stands, and ActivityCallback (type 12) opens
 * the connection dialog when a receiver still has to be connected.
 */
public class IxtaNixFragment extends Fragment {

    public IxtaNix stateView;

    public RtkLocation lastLocation;

    public DisposableObserver<RtkLocation> locationObserver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        stateView = new IxtaNix(inflater.getContext(), null);
        stateView.setOnClickListener(v -> VidocConnector.connect(new ActivityCallback(this, 12)));
        return stateView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showReceiverState();
        locationObserver = new DisposableObserver<RtkLocation>() {
            @Override
            public void onNext(RtkLocation location) {
                lastLocation = location;
                if (stateView != null) {
                    stateView.updateRtkSolution(location);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        ConnectionManager.INSTANCE.subscribeRtkLocation(locationObserver);
    }

    /** Shows whether a receiver is connected, and its battery level when it reported one. */
    public void showReceiverState() {
        ConnectionManager manager = ConnectionManager.INSTANCE;
        if (stateView == null) {
            return;
        }
        stateView.setSatelliteVisible(manager.isConnected);
        if (!manager.isConnected) {
            stateView.resetToUnavailable();
        } else if (manager.batteryLevel != -1) {
            stateView.setBatteryLevel(manager.batteryLevel);
        }
    }

    @Override
    public void onDestroyView() {
        if (locationObserver != null) {
            locationObserver.dispose();
        }
        locationObserver = null;
        stateView = null;
        super.onDestroyView();
    }
}
