package ixtanix;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;

/**
 * One message of the capture screen's tracking state list (MainActivity.trackingStateLayout): a
 * dark translucent panel holding the message text. The caller sets the text through
 * getMessageTextView().
 */
public class BusyDialog extends LinearLayout {

    public final TextView messageTextView;

    public BusyDialog(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp of padding around the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(context.getColor(R.color.colorDarkGrayTransparent));
        messageTextView = new TextView(context);
        messageTextView.setTextColor(context.getColor(R.color.white));
        addView(messageTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }
}
