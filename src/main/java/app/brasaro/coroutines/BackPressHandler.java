/*
 * Forwards back presses to the activity's onBackPressed and exposes that method as a Kotlin
 * function reference through FunctionAdapter. equals and hashCode both go through
 * getFunctionDelegate, so two adapters compare by the references they return.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import ui.BackPressListener;

public final class BackPressHandler implements BackPressListener, FunctionAdapter {
    public final BrasaRoActivity activity;

    @Override
    public final void onPress() {
        this.activity.onBackPressed();
    }

    public BackPressHandler(BrasaRoActivity brasaRoActivity) {
        this.activity = brasaRoActivity;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        // A new reference object is built on each call, so equality depends on the reference's own
        // equals and not on identity.
        return new FunctionReferenceImpl(0, this.activity, BrasaRoActivity.class, "onBackPressed", "onBackPressed()V", 0);
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof BackPressListener) && (other instanceof FunctionAdapter)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
