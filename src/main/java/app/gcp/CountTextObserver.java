/*
 * Rewrites the owning dialog's dropdown counter text whenever the observed Integer changes,
 * formatting it through the gcp_marking_point_count string with the context captured at
 * construction.
 */
package app.gcp;

import android.content.Context;
import android.widget.TextView;

import com.gardelio.R;

import kotlin.jvm.internal.Intrinsics;

public final class CountTextObserver implements androidx.lifecycle.Observer {
    public final Context context;
    public final GcpExpandedImageDialog owner;
    public CountTextObserver(GcpExpandedImageDialog gcpExpandedImageDialog, Context context) { this.owner = gcpExpandedImageDialog; this.context = context; }
    @Override public final void onChanged(Object x0) { GcpExpandedImageDialog gcpExpandedImageDialog = this.owner; Context context = this.context; int intValue = (Integer) x0;
        Intrinsics.checkNotNullParameter(gcpExpandedImageDialog, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        TextView textView = gcpExpandedImageDialog.dropdownCounterText;
        // A counter view that is still null makes the observer throw rather than skip the update.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gcpSelectDropDownCount");
            throw null;
        }
        // For a value of 3 the string resource is formatted with the argument 3.
        textView.setText(context.getString(R.string.gcp_marking_point_count, Integer.valueOf(intValue)));
    }
}
