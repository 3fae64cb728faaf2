/*
 * Gives the info button brief press feedback and then opens a help article through the activity's
 * intent launcher.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.gardelio.activities.MainActivity;

public class HelpLinkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public HelpLinkClickListener(MainActivity activity){this.activity=activity;}

    @Override public void onClick(View v){
        this.activity.infoButtonLayout.setAlpha(0.4f);
        // The button dims to 0.4 at once. After 200 ms it is restored to 0.8, and the ACTION_VIEW
        // intent is launched with no options.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HelpLinkClickListener.this.activity.infoButtonLayout.setAlpha(0.8f);
                HelpLinkClickListener.this.activity.intentLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/hc/en-us/articles/4408067318161")), null);
            }
        }, 200);
    }
}
