package app.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import display.DisplayUtils;

/**
 * The views of the GCP details bottom sheet, built in code: a "no details" note, then the inner
 * container with the description section, a divider and the reference images section. The sheet
 * decides which of them stay visible.
 */
public final class MarkingGcpDetailsBinding {

    /** A section that is only shown or hidden as a whole. */
    public static final class NoDetailsBinding {
        public final TextView root;

        public NoDetailsBinding(TextView root) {
            this.root = root;
        }
    }

    /** The GCP's description (remarks). */
    public static final class DescriptionBinding {
        public final LinearLayout root;
        public final TextView remarks;

        public DescriptionBinding(LinearLayout root, TextView remarks) {
            this.root = root;
            this.remarks = remarks;
        }
    }

    /** The number of reference images, their list, and the text shown when there are none. */
    public static final class ImagesBinding {
        public final LinearLayout root;
        public final TextView count;
        public final TextView noImages;
        public final RecyclerView recycler;

        public ImagesBinding(LinearLayout root, TextView count, TextView noImages, RecyclerView recycler) {
            this.root = root;
            this.count = count;
            this.noImages = noImages;
            this.recycler = recycler;
        }
    }

    public final LinearLayout root;
    public final NoDetailsBinding noDetails;
    public final DescriptionBinding description;
    public final ImagesBinding images;
    public final LinearLayout innerContainer;
    public final View portraitDivider;

    public MarkingGcpDetailsBinding(LinearLayout root, NoDetailsBinding noDetails, DescriptionBinding description,
                                    ImagesBinding images, LinearLayout innerContainer, View portraitDivider) {
        this.root = root;
        this.noDetails = noDetails;
        this.description = description;
        this.images = images;
        this.innerContainer = innerContainer;
        this.portraitDivider = portraitDivider;
    }

    /**
     * Builds the views. The root spans the parent's width and is added to parent only when
     * attachToParent is set.
     */
    public static MarkingGcpDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        Context context = inflater.getContext();
        int padding = (int) DisplayUtils.dpToPx(16, context);
        int gap = (int) DisplayUtils.dpToPx(8, context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView noDetailsText = new TextView(context);
        noDetailsText.setText(R.string.project_upload_error_no_details);
        root.addView(noDetailsText);

        LinearLayout innerContainer = new LinearLayout(context);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(innerContainer);

        LinearLayout descriptionRoot = new LinearLayout(context);
        descriptionRoot.setOrientation(LinearLayout.VERTICAL);
        TextView remarks = new TextView(context);
        descriptionRoot.addView(remarks);
        innerContainer.addView(descriptionRoot);

        View divider = new View(context);
        divider.setBackgroundColor(context.getColor(android.R.color.darker_gray));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(1, context));
        dividerParams.setMargins(0, gap, 0, gap);
        innerContainer.addView(divider, dividerParams);

        LinearLayout imagesRoot = new LinearLayout(context);
        imagesRoot.setOrientation(LinearLayout.VERTICAL);
        TextView count = new TextView(context);
        imagesRoot.addView(count);
        TextView noImages = new TextView(context);
        // Shown only when the GCP has no reference image, so the zero count is its text.
        noImages.setText(context.getResources().getQuantityString(R.plurals.gcp_marking_reference_images_count, 0, 0));
        noImages.setVisibility(View.GONE);
        imagesRoot.addView(noImages);
        RecyclerView recycler = new RecyclerView(context);
        imagesRoot.addView(recycler, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        innerContainer.addView(imagesRoot);

        if (parent != null && attachToParent) {
            parent.addView(root);
        }
        return new MarkingGcpDetailsBinding(root, new NoDetailsBinding(noDetailsText),
                new DescriptionBinding(descriptionRoot, remarks),
                new ImagesBinding(imagesRoot, count, noImages, recycler), innerContainer, divider);
    }
}
