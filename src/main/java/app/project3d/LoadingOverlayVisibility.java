package app.project3d;

import android.view.ViewGroup;

import ii.l_2;

import ji.j_2;

import v1.w_2;

import yh.s_2;

public final class LoadingOverlayVisibility extends j_2 implements l_2 {
    public final BrasaRo3dFragment fragment;

    public LoadingOverlayVisibility(BrasaRo3dFragment brasaRo3dFragment) {
        super(1);
        this.fragment = brasaRo3dFragment;
    }

    @Override
    public Object p(Object o) {
        Boolean it = (Boolean) o;
        ViewGroup viewGroup = this.fragment.getRenteLixBinding().loadingOverlay;
        w_2.d(it, "it");
        // 0 is VISIBLE and 8 is GONE, so a hidden overlay takes no layout space and no longer
        // covers the marking view.
        viewGroup.setVisibility(it.booleanValue() ? 0 : 8);
        return s_2.a;
    }
}
