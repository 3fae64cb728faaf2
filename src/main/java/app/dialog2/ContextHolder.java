/*
 * Plain mutable holder for a Context, accepted by DismissClickListener's constructor.
 */
package app.dialog2;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
