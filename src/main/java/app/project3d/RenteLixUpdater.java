/*
 * Function that refreshes the GCP marking panel from the selected marking data, doing nothing when
 * the fragment has no context. Null data hides the details and info views, clears the container
 * background, tints the card gray and applies the portrait constraints with false. Non-null data
 * applies them with true, shows the views with the collection name and a pluralised marked count,
 * and tints the card with the accent color.
 */
package app.project3d;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.capture.GCPSelectedMarkingData;

import com.gardelio.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import android.view.View;
public final class RenteLixUpdater extends Lambda implements Function1 {
    public final BrasaRo3dFragment fragment;

    public RenteLixUpdater(BrasaRo3dFragment brasaRo3dFragment) {
        super(1);
        this.fragment = brasaRo3dFragment;
    }

    @Override
    public Object invoke(Object o) {
        GCPSelectedMarkingData data = (GCPSelectedMarkingData) o;
        Context context = this.fragment.getContext();
        if (context != null) {
            Drawable.ConstantState constantState = this.fragment.getRenteLixBinding().markingCard.getBackground().getConstantState();
            Drawable newDrawable;
            // The card background is copied through its constant state and mutated, so the tint
            // applies to this copy only and not to other drawables sharing that state. Without a
            // constant state the card gets a null background.
            Drawable mutate = (constantState == null || (newDrawable = constantState.newDrawable()) == null) ? null : newDrawable.mutate();
            if (data == null) {
                this.fragment.getRenteLixBinding().markingContainer.setBackgroundResource(0);
                this.fragment.getRenteLixBinding().markingDetails.setVisibility(View.GONE);
                this.fragment.getRenteLixBinding().markingInfo.setVisibility(View.GONE);
                if (mutate != null) {
                    mutate.setTint(context.getColor(R.color.colorDarkGray));
                }
                this.fragment.getRenteLixBinding().markingCard.setBackground(mutate);
                BrasaRo3dFragment.applyPortraitConstraints(this.fragment, false);
            } else {
                BrasaRo3dFragment.applyPortraitConstraints(this.fragment, true);
                this.fragment.getRenteLixBinding().markingContainer.setBackgroundResource(R.drawable.rectangle_rounded_detailed_projects_gcp_marking);
                this.fragment.getRenteLixBinding().markingDetails.setVisibility(View.VISIBLE);
                this.fragment.getRenteLixBinding().markingInfo.setVisibility(View.VISIBLE);
                this.fragment.getRenteLixBinding().collectionNameText.setText(data.gcpCollectionMetadata.getName());
                TextView textView = this.fragment.getRenteLixBinding().markedCountText;
                Resources resources = context.getResources();
                int i = data.gcpMarkedCount;
                // The count is both the plural selector and the format argument. For example, in
                // English 1 picks the singular form, and 3 picks the plural form with "3" in the
                // text.
                textView.setText(resources.getQuantityString(R.plurals.gcp_marking_points_marked_count, i, Integer.valueOf(i)));
                if (mutate != null) {
                    mutate.setTint(context.getColor(R.color.colorAccent));
                }
                this.fragment.getRenteLixBinding().markingCard.setBackground(mutate);
            }
        }
        return Unit.INSTANCE;
    }
}
