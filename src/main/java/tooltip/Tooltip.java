package tooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardelio.R;

/**
 * Small explanatory popup anchored under a view; a tap outside closes it. The text comes from the
 * type.
 */
public class Tooltip {

    public enum Type {
        /** The RTK / external position source indicator of the status panel. */
        RTK(R.string.tooltip_rtk_message);

        public final int messageId;

        Type(int messageId) {
            this.messageId = messageId;
        }
    }

    public final Context context;
    public final Type type;
    public PopupWindow popupWindow;

    public Tooltip(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Shows the tooltip below the anchor. A tooltip already shown by this instance is closed first.
     */
    public void show(View anchor) {
        dismiss();
        TextView textView = new TextView(context);
        textView.setText(type.messageId);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(context.getColor(R.color.white));
        textView.setBackgroundColor(context.getColor(R.color.colorPrimary));
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.START);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
