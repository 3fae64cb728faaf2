/*
 * Checks a point name on every keystroke and tells a listener the result. Each change first goes
 * through NameValidator's form check. A well-formed name is then looked up among the points
 * already stored in collectionName. Only a name that passes both reaches onNameAccepted; every
 * other case reaches onNameRejected with a message. In edit mode, typing back the point's original
 * name is not treated as taken.
 */
package app.dialog4;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity;

import app.gcp4.GcpCreateModel;
import app.gcp4.GcpFiles;
import app.storage2.NameValidator;
import app.storage2.NameValidator.NameError;
import app.storage2.NameValidator.NameTarget;

public class GcpNameWatcher implements TextWatcher {

    public Context context;
    public String collectionName;
    public GcpCreateModel modeSource;
    /**
     * Name before editing, or null; null makes every existing match a collision in edit mode.
     */
    public String originalName;
    public NameCheckListener listener;

    /**
     * For each text change, exactly one of these two methods is called.
     */
    public interface NameCheckListener {
        void onNameAccepted(String name);
        void onNameRejected(String reason);
    }

    public GcpNameWatcher(Context context, String collectionName, GcpCreateModel modeSource, String originalName, NameCheckListener listener) {
        this.context = context;
        this.collectionName = collectionName;
        this.modeSource = modeSource;
        this.originalName = originalName;
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String item = s.toString();
        boolean show = true;
        final NameError st = NameValidator.checkName(item);
        String finalMessage = null;
        // Example with points "P1" and "P2" stored and originalName "P1": in edit mode "P1" skips
        // the lookup and is accepted while "P2" is rejected; in create mode both are rejected.
        if (st == NameError.VALID) {
            // when editing, keeping the original name does not count as a collision
            final boolean origAndName = modeSource.getGcpMode() == GCPCreateActivity.GcpCreateMode.CREATE_GCP ?
                    GcpFiles.containsPointName(item, context, collectionName)
                            : ((originalName == null ||
                            !originalName.equals(item)) && GcpFiles.containsPointName(item, context, collectionName));

            if (!origAndName) {
                show = false;
                listener.onNameAccepted(item);
            } else {
                // The form check passed, so the collision text replaces the validator's message.
                finalMessage = context.getString(R.string.gcp_collection_name_exists);
            }
        }
        if (show) {
            if (finalMessage == null) {
                // Only reached when the form check failed, so st carries the specific error to
                // describe.
                finalMessage = NameValidator.getErrorMessage(context,
                        st, NameTarget.GCP);
            }
            listener.onNameRejected(finalMessage);
        }
    }
}
