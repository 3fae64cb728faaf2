/*
 * Updates the owning dialog's image counter whenever the observed Integer index changes, showing a
 * one-based position next to the view model's current image total.
 */
package app.gcp;

import android.content.Context;
import android.widget.TextView;

import com.gardelio.R;

import kotlin.jvm.internal.Intrinsics;

public final class ImageCountObserver implements androidx.lifecycle.Observer {
    public final Context context;
    public final GcpExpandedImageDialog owner;
    public ImageCountObserver(GcpExpandedImageDialog gcpExpandedImageDialog, Context context) { this.owner = gcpExpandedImageDialog; this.context = context; }
    @Override public final void onChanged(Object x0) { GcpExpandedImageDialog gcpExpandedImageDialog = this.owner; Context context = this.context; int intValue = (Integer) x0;
        Intrinsics.checkNotNullParameter(gcpExpandedImageDialog, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        TextView textView = gcpExpandedImageDialog.imageCountText;
        // A counter view that is still null makes the observer throw instead of skipping the
        // update.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageCount");
            throw null;
        }
        // Index 0 with 5 images formats the string with 1 and 5; the total is read fresh on each
        // change.
        textView.setText(context.getString(R.string.gcp_marking_count_parenthesis, Integer.valueOf(intValue + 1), Integer.valueOf(gcpExpandedImageDialog.getViewModel().getImages().size())));
    }
}
