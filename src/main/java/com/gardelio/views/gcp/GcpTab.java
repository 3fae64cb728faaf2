/*
 * Two-tab selector for the list and map views, each tab driven by its own TabTouchListener. A
 * press dims the tab only if the shared ClickGuard grants it. A release tints the touched tab as
 * selected and the other dark gray, records the choice in listSelected and calls the matching
 * listener method. A cancel or a release opens the guard again.
 */
package com.gardelio.views.gcp;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ui.ClickGuard;

public class GcpTab extends LinearLayout {

    public Context context;
    public ConstraintLayout listTab;
    public ConstraintLayout mapTab;

    public boolean listSelected = true;

    public GcpTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        GcpTab gcpTab = this;
        inflate(context, R.layout.gcp_tab_layout, gcpTab);

        mapTab = gcpTab.findViewById(R.id.constraintlayout_tab_map);
        listTab = gcpTab.findViewById(R.id.constraintlayout_tab_list);
    }

    /**
     * Touches do nothing until this is called, since the constructor attaches no listener; the map
     * tab gets false and the list tab gets true.
     */
    public void setOnTabTouch(TabSelectionListener listener) {

        mapTab.setOnTouchListener(new TabTouchListener(false, listener));
        listTab.setOnTouchListener(new TabTouchListener(true, listener));
    }

    public class TabTouchListener implements View.OnTouchListener {

        public boolean isListTab;
        public TabSelectionListener listener;

        public TabTouchListener(boolean isListTab, TabSelectionListener listener) {

            this.isListTab = isListTab;
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            android.content.res.ColorStateList color;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Returning false when the guard refuses means this view gets no further
                    // events of that gesture, so no ACTION_UP selects a tab.
                    if (ClickGuard.tryAcquire()) {
                        v.setAlpha(0.4f);
                        return true;
                    }
                    return false;

                case MotionEvent.ACTION_CANCEL:
                    // Replaces the shared flag with a fresh false one rather than setting it, and
                    // leaves lastClickTime unchanged for a cancelled press.
                    ClickGuard.clickPending = new AtomicBoolean(false);
                    v.setAlpha(1f);
                    return true;


                case MotionEvent.ACTION_UP:
                    listSelected = isListTab;
                    color = context.getColorStateList(R.color.selection);
                    v.setBackgroundTintList(color);

                    if (isListTab) {
                        color = context.getColorStateList(R.color.colorDarkGray);
                        mapTab.setBackgroundTintList(color);

                        listener.onListSelected();

                    } else {

                        color = context.getColorStateList(R.color.colorDarkGray);
                        listTab.setBackgroundTintList(color);

                        listener.onMapSelected();
                    }

                    // Runs after the listener callback, so the guard stays taken while the
                    // selection is handled; the release time comes from the monotonic
                    // elapsedRealtime clock.
                    ClickGuard.clickPending = new AtomicBoolean(false);
                    ClickGuard.lastClickTime.set(SystemClock.elapsedRealtime());
                    v.setAlpha(1f);
                    return true;
            }

            return false;
        }
    }

    public interface TabSelectionListener {

        void onMapSelected();

        void onListSelected();
    }
}
