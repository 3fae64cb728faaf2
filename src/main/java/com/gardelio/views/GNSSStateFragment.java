package com.gardelio.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.gnss2.ConnectionManager;
import app.gnss2.ConnectionObserver;
import app.gnss2.RtkLocation;

import io.reactivex.observers.DisposableObserver;

/**
 * GNSS receiver state of the GCP screens: an IxtaNix panel fed with the fixes of the receiver
 * that ConnectionManager is connected to. The panel and its container are shown only while a
 * receiver is connected; fragmentMode tells the host screen whether they are shown, so it can
 * lay its views out below them.
 */
public class GNSSStateFragment extends Fragment {

    public boolean fragmentMode = false;

    public IxtaNix stateView;

    public ConnectionObserver statusObserver;

    public DisposableObserver<RtkLocation> locationObserver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        stateView = new IxtaNix(inflater.getContext(), null);
        return stateView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConnectionManager connectionManager = ConnectionManager.instance;
        setConnected(connectionManager.isConnected);

        // The status subject replays the last link state, then reports every change.
        statusObserver = new ConnectionObserver(this::setConnected);
        connectionManager.subscribeStatus(statusObserver);

        locationObserver = new DisposableObserver<RtkLocation>() {
            @Override
            public void onNext(RtkLocation location) {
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
        connectionManager.subscribeRtkLocation(locationObserver);
    }

    /**
     * Shows the panel while the receiver is connected; on a disconnect its readings are reset to
     * "N/A" so that a later connection starts from no values.
     */
    public void setConnected(boolean connected) {
        fragmentMode = connected;
        if (!connected && stateView != null) {
            stateView.resetToUnavailable();
        }
        View view = getView();
        if (view == null) {
            return;
        }
        int visibility = connected ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            ((View) parent).setVisibility(visibility);
        }
    }

    @Override
    public void onDestroyView() {
        if (statusObserver != null && statusObserver.disposable != null) {
            statusObserver.disposable.dispose();
        }
        statusObserver = null;
        if (locationObserver != null) {
            locationObserver.dispose();
        }
        locationObserver = null;
        stateView = null;
        super.onDestroyView();
    }
}
