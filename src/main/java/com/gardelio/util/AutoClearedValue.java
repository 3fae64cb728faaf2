package com.gardelio.util;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/**
 * Holds a value that lives only as long as the fragment's view: once the fragment is created, every
 * view lifecycle it gets clears value when that view is destroyed. Readers must check value for
 * null themselves.
 */
public final class AutoClearedValue {
    public final Fragment fragment;
    public Object value;

    public AutoClearedValue(Fragment fragment) {
        this.fragment = fragment;
        fragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onCreate(@NonNull LifecycleOwner owner) {
                // The view lifecycle owner is only known once views exist, so each new one is
                // watched as it is published.
                AutoClearedValue.this.fragment.getViewLifecycleOwnerLiveData().observe(AutoClearedValue.this.fragment, new Observer<LifecycleOwner>() {
                    @Override
                    public void onChanged(LifecycleOwner viewLifecycleOwner) {
                        if (viewLifecycleOwner != null) {
                            viewLifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                                @Override
                                public void onDestroy(@NonNull LifecycleOwner owner) {
                                    AutoClearedValue.this.value = null;
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
