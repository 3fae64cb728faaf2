/*
 * Shows a count of detected tags against the GCP points of a TagObservationWriter, hidden until
 * there is something to show. onCreateView binds the layout and onViewCreated hides it.
 * updateTagCount makes it visible and fills in the numbers once detection holds points.
 */
package com.gardelio.views;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.binding.PairLayoutBinding;
import com.gardelio.R;
import gcp.GcpPoint;
import calrorex.TagObservationWriter;
import app.bindings.ViewBindings;

import java.util.Map;
import java.util.Set;

public final class TagDetectionFragment
extends Fragment {
    public PairLayoutBinding binding;
    /**
     * Source of the counts; updateTagCount does nothing while it is null or has no GCP points.
     */
    public TagObservationWriter detection;

    public final PairLayoutBinding getBinding() {
        return this.binding;
    }

    /**
     * Shows the content only when there are points; with none, the visibility is left as it was.
     * The text gets the number of keys in detectionCounts and the number of points, so counts
     * {1:3, 2:5} with 4 points give 2 and 4. It needs the binding from onCreateView, and without
     * an attached view the label gets null text.
     */
    public final void updateTagCount() {
        TagObservationWriter tagObservationWriter = this.detection;
        boolean bl = tagObservationWriter != null && tagObservationWriter.gcpPoints != null && !tagObservationWriter.gcpPoints.isEmpty();
        if (bl) {
            this.getBinding().content.setVisibility(View.VISIBLE);
            TextView textView = this.getBinding().label;
            View view = this.getView();
            String string2 = null;
            if (view != null) {
                Resources resources = view.getResources();
                if (resources != null) {
                    Map<Integer, Integer> detections = this.detection != null ? this.detection.detectionCounts : null;
                    Set<GcpPoint> gcpPoints = this.detection != null ? this.detection.gcpPoints : null;
                    Object[] args = new Object[2];
                    args[0] = detections != null ? detections.size() : null;
                    args[1] = gcpPoints != null ? gcpPoints.size() : null;
                    string2 = resources.getString(R.string.auto_gcp_tag_detection_numbers, args);
                }
            }
            textView.setText(string2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.tag_detection_count_layout, container, false);
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        // n tracks the view being looked up, so the exception names the first required view that
        // is missing.
        int n = R.id.tag_detection_count_textview;
        TextView countTextView = (TextView) ViewBindings.findChildViewById(view, R.id.tag_detection_count_textview);
        if (countTextView != null) {
            n = R.id.tag_detection_icon;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(view, R.id.tag_detection_icon);
            if (iconView != null) {
                n = R.id.tag_detection_textview;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tag_detection_textview);
                if (textView != null) {
                    this.binding = new PairLayoutBinding(constraintLayout, constraintLayout, countTextView, iconView, textView);
                    return this.getBinding().root;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(n);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The layout starts hidden and takes no space until updateTagCount shows it.
        this.getBinding().content.setVisibility(View.GONE);
    }
}
