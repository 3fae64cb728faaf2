/*
 * Recolors the owning dialog's dropdown counter text whenever the observed Boolean changes: the
 * green color for true and the outlier night-mode color for false. The dialog and context are
 * fixed at construction and read again on every change.
 */
package app.gcp;

import android.content.Context;
import android.widget.TextView;

import com.gardelio.R;

import kotlin.jvm.internal.Intrinsics;

public final class CountColorObserver implements androidx.lifecycle.Observer {
    public final Context context;
    public final GcpExpandedImageDialog owner;
    public CountColorObserver(GcpExpandedImageDialog gcpExpandedImageDialog, Context context) { this.owner = gcpExpandedImageDialog; this.context = context; }
    /**
     * The value is unboxed at once, so a null emission throws NullPointerException.
     */
    @Override public final void onChanged(Object x0) { GcpExpandedImageDialog gcpExpandedImageDialog = this.owner; Context context = this.context; boolean booleanValue = (Boolean) x0;
        Intrinsics.checkNotNullParameter(gcpExpandedImageDialog, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        TextView textView = gcpExpandedImageDialog.dropdownCounterText;
        // A counter view that is still null makes the observer throw rather than skip the update.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gcpSelectDropDownCount");
            throw null;
        }
        textView.setTextColor(context.getColor(booleanValue ? R.color.colorGreen : R.color.marker_outlier_night_mode));
    }
}
