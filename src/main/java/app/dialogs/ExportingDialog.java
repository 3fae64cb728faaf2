/*
 * A dialog that shows an exporting message with a title and a second line of text. When showAlert
 * is true, both lines are replaced with the export-save alert strings; otherwise the layout's own
 * text stays. Like the other dialogs here, it keeps the system bars hidden when it shows and when
 * it regains focus.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.gardelio.R;

import util.WindowUtils;

public class ExportingDialog extends Dialog implements
    View.OnClickListener{

    public TextView title;
    public TextView title2;
    public boolean showAlert=false;

    /**
     * Field initialisers run after the Dialog constructor has returned, so getContext() is already
     * valid. Both strings are loaded for every instance, even when showAlert is false.
     */
    public String title_t = getContext().getString(R.string.export_save_alert_title);
    public String message_t = getContext().getString(R.string.export_save_alert_message);

    public ExportingDialog(Context context, boolean showAlert) {
        super(context);
        this.showAlert=showAlert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exporting);

        title= (TextView) findViewById(R.id.textview_exporting_title);
        title2=(TextView) findViewById(R.id.textview_exporting_title2);
        // With showAlert false, the text views keep whatever text the layout defines.
        if(showAlert){
            title.setText(title_t);
            title2.setText(message_t);
        }
        WindowUtils.setImmersive(getWindow().getDecorView(),true);
    }


    /**
     * No view registers this dialog as its click listener, so this method is never reached from
     * the layout.
     */
    @Override
    public void onClick(View view) {

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            WindowUtils.setImmersive(getWindow().getDecorView(),true);
        }
    }

    @Override
    public void show() {
        // Showing the window while it is not focusable keeps the system bars from reappearing, and
        // the flag is cleared once immersive mode is set.
        getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(),true);
        getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
