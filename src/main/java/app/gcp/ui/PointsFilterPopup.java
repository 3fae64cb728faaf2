/*
 * Builds, in the constructor, a popup for choosing among ALL, LOCAL_POINTS, GLOBAL_POINTS and
 * LINKED_POINTS: it inflates the layout, binds each row to a FilterSelectClickListener, hides the
 * rows that are not allowed and shows a check mark beside the current source. A row press applies
 * its source through the listener and dismisses popupWindow; the caller has to show popupWindow
 * itself, as nothing here displays it.
 */
package app.gcp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import ui.PressFadeListener;

/**
 * Popup menu for selecting which kind of GCP points should be displayed.
 */
public class PointsFilterPopup {

    public Context context;
    public PopupWindow popupWindow;
    /**
     * The source current when the popup was built; it only decides which check mark is shown.
     */
    public PointsSource source;

    public ConstraintLayout allItem;
    public ConstraintLayout localItem;
    public ConstraintLayout linkedItem;
    public ConstraintLayout globalItem;
    public ConstraintLayout separator2;
    public ConstraintLayout separator3;

    public ImageView allCheck;
    public ImageView localCheck;
    public ImageView linkedCheck;
    public ImageView globalCheck;

    /**
     * The allow flags are read only in the constructor, so changing them later does not change the
     * rows.
     */
    public boolean allowLocal;
    public boolean allowLinked;
    public boolean allowGlobal;

    /**
     * Assigned last, after the rows are bound; FilterSelectClickListener reads it only at press
     * time and casts it to GcpCancelHandler.
     */
    public PointsFilterListener listener;

    public enum PointsSource {
        ALL,
        GLOBAL_POINTS,
        LOCAL_POINTS,
        LINKED_POINTS
    }

    /**
     * Callback invoked when a points-source filter is selected.
     */
    public interface PointsFilterListener {
    }


    public PointsFilterPopup(Context context, PointsSource source, PointsFilterListener listener, boolean allowLocal, boolean allowGlobal, boolean allowLinked) {
        this.context = context;
        this.source = source;

        this.allowLocal = allowLocal;
        this.allowGlobal = allowGlobal;
        this.allowLinked = allowLinked;

        // initialize a popup window
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params are ignored and the size comes from
        // the WRAP_CONTENT values given to PopupWindow.
        View popupView = inflater.inflate(R.layout.filter_points_source_popup, null);
        allItem = popupView.findViewById(R.id.constraintlayout_filter_points_popup_all);
        localItem = popupView.findViewById(R.id.constraintlayout_filter_points_popup_local);
        globalItem = popupView.findViewById(R.id.constraintlayout_filter_points_popup_global);
        linkedItem = popupView.findViewById(R.id.constraintlayout_filter_points_popup_linked);

        ConstraintLayout separator1 = popupView.findViewById(R.id.constraintlayout_filter_points_popup_separator_1);
        separator2 = popupView.findViewById(R.id.constraintlayout_filter_points_popup_separator_2);
        separator3 = popupView.findViewById(R.id.constraintlayout_filter_points_popup_separator_3);

        allCheck = popupView.findViewById(
                R.id.imageview_filter_points_popup_all_check_icon);
        localCheck = popupView.findViewById(
                R.id.imageview_filter_points_popup_local_check_icon);
        globalCheck = popupView.findViewById(
                R.id.imageview_filter_points_popup_global_check_icon);
        linkedCheck = popupView.findViewById(
                R.id.imageview_filter_points_popup_linked_check_icon);

        // Every row gets a touch listener, including rows hidden below.
        bindFilterItem(allItem,
                PointsSource.ALL);
        bindFilterItem(localItem,
                PointsSource.LOCAL_POINTS);
        bindFilterItem(globalItem,
                PointsSource.GLOBAL_POINTS);
        bindFilterItem(linkedItem,
                PointsSource.LINKED_POINTS);

        // Each disallowed source hides its row and a separator. Global and linked share
        // separator3, so with allowGlobal true and allowLinked false it is still hidden.
        if (!this.allowLocal) {
            localItem.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        }
        if (!this.allowGlobal) {
            globalItem.setVisibility(View.GONE);
            separator3.setVisibility(View.GONE);
        }
        if (!this.allowLinked) {
            linkedItem.setVisibility(View.GONE);
            separator3.setVisibility(View.GONE);
        }

        // A source whose row is hidden still gets its check mark set visible, inside that hidden
        // row.
        switch (source) {
            case ALL:
                allCheck.setVisibility(View.VISIBLE);
                break;
            case LOCAL_POINTS:
                localCheck.setVisibility(View.VISIBLE);
                break;
            case GLOBAL_POINTS:
                globalCheck.setVisibility(View.VISIBLE);
                break;
            case LINKED_POINTS:
                linkedCheck.setVisibility(View.VISIBLE);
                break;
        }

        // Not focusable, so the popup does not take input focus from the window beneath it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        this.listener = listener;
    }

    /**
     * Routes the selection through PressFadeListener rather than a plain click listener, so the
     * row gets the press-fade handling first.
     */
    public void bindFilterItem(View item, PointsSource source) {
        item.setOnTouchListener(new PressFadeListener(
                new FilterSelectClickListener(this, source)));
    }
}
