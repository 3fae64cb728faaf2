/*
 * Function taking a Boolean that, when true, switches the fragment to its second tab by hiding the
 * first tab's content, showing the second's and swapping the two tab backgrounds.
 */
package app.project3d;

import com.gardelio.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.view.View;
public final class ProcessingTabToggle extends Lambda implements Function1 {
    public final BrasaRo3dFragment fragment;

    public ProcessingTabToggle(BrasaRo3dFragment brasaRo3dFragment) {
        super(1);
        this.fragment = brasaRo3dFragment;
    }

    @Override
    public Object invoke(Object o) {
        Boolean it = (Boolean) o;
        Intrinsics.checkNotNullExpressionValue(it, "it");
        // False leaves the tabs as they are; nothing here switches back to the first tab.
        if (it) {
            // INVISIBLE keeps the first tab's content in the layout, so its space stays reserved.
            this.fragment.getBinding().firstTabContent.setVisibility(View.INVISIBLE);
            this.fragment.getBinding().secondTabContent.setVisibility(View.VISIBLE);
            this.fragment.getBinding().firstTab.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_black);
            this.fragment.getBinding().secondTab.setBackgroundResource(R.drawable.rectangle_rounded_processing_tab_blue);
        }
        return Unit.INSTANCE;
    }
}
