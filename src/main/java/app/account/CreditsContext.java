/*
 * Holds an Android Context and declares the empty CreditsListener type, which credits callbacks
 * cast to a concrete listener before use.
 */
package app.account;

import android.content.Context;

public class CreditsContext {

    public final Context context;

    public interface CreditsListener {}

    public CreditsContext(Context context) {
        this.context = context;
    }
}
