/*
 * Holds an Android Context and declares the empty TopUpListener type, which AccountTopUpCallback
 * casts to TopUpResultListener before use.
 */
package app.account;

import android.content.Context;

public class TopUpContext {

    public final Context context;

    public interface TopUpListener {}
    
    public TopUpContext(Context context) {
        this.context = context;
    }
}
