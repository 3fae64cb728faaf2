package app.textfield.endicon;

import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.activities.ImageActivity;

/**
 * One click handler shared by three screens. kind selects the branch, and target must match it: 0
 * is ClearTextEndIconDelegate, 1 is GCPCreateActivity, any other value is ImageActivity.
 */
public final class DelegateClickListener implements View.OnClickListener {

    public final Object target;

    public final int kind;

    public DelegateClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        switch (i) {
            case 0: {
                ClearTextEndIconDelegate clearTextDelegate = (ClearTextEndIconDelegate) this.target;
                EditText editText = clearTextDelegate.editText;
                // With no EditText the click does nothing, and the state is not refreshed either.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextDelegate.updateState();
                }
                return;

            }
            case 1: {
                GCPCreateActivity gCPCreateActivity = (GCPCreateActivity) this.target;
                // Dims the image to 0.4 alpha. The posted runnable runs 100 ms later on this
                // thread's looper.
                gCPCreateActivity.threeDotsImage.setAlpha(0.4F);
                new Handler().postDelayed(new androidx.activity.g(gCPCreateActivity, 3), 100);

                return;

            }
            default: {
                ImageActivity imageActivity3 = (ImageActivity) this.target;
                imageActivity3.showImage(imageActivity3.currentPosition - 1);
                return;
            }
        }
    }

}
