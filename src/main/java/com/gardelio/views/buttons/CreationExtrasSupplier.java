/*
 * Supplies CreationExtras to the ViewModelLazy in AccountButton by returning the hosting
 * activity's default extras. The extrasProducer argument is not kept. requireActivity throws if
 * invoked while the fragment is detached.
 */
package com.gardelio.views.buttons;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasSupplier extends Lambda implements Function0 {
    
    public final Fragment fragment;
    
    public CreationExtrasSupplier(Function0 extrasProducer, Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
    
    @Override 
    public Object invoke() {
        return this.fragment.requireActivity().getDefaultViewModelCreationExtras();
    }
}
