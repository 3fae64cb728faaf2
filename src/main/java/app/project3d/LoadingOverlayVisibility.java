/*
 * Function taking a Boolean that shows the fragment's loading overlay when true and removes it
 * from the layout when false.
 */
package app.project3d;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.view.View;
public final class LoadingOverlayVisibility extends Lambda implements Function1 {
    public final BrasaRo3dFragment fragment;

    public LoadingOverlayVisibility(BrasaRo3dFragment brasaRo3dFragment) {
        super(1);
        this.fragment = brasaRo3dFragment;
    }

    @Override
    public Object invoke(Object o) {
        Boolean it = (Boolean) o;
        ViewGroup viewGroup = this.fragment.getRenteLixBinding().loadingOverlay;
        // A null argument fails here with a NullPointerException naming "it", before the
        // visibility changes.
        Intrinsics.checkNotNullExpressionValue(it, "it");
        // A hidden overlay takes no layout space and no longer covers the marking view.
        viewGroup.setVisibility(it.booleanValue() ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }
}
