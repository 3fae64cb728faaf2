/*
 * Plain mutable holder for a Context, accepted by FadeDismissListener's constructor.
 */
package app.dialog2;

import android.content.Context;

public class ContextOwner {
    public Context context;

    public ContextOwner(Context context) {
        this.context = context;
    }
}
