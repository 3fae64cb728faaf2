/*
 * Takes a Boolean and sets the activity's status layout to the opposite: true makes it INVISIBLE
 * and false makes it VISIBLE. INVISIBLE keeps the layout's space, so the views around it don't
 * move. A null argument throws on unboxing.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import android.view.View;

public final class ProgressVisibilityHandler extends Lambda implements Function1 {
    public final BrasaRoActivity activity;

    public ProgressVisibilityHandler(BrasaRoActivity brasaRoActivity) {
        super(1);
        this.activity = brasaRoActivity;
    }

    @Override
    public Object invoke(Object obj) {
        Boolean it = (Boolean) obj;
        this.activity.getBinding().statusLayout.setVisibility(it.booleanValue() ? View.INVISIBLE : View.VISIBLE);
        return Unit.INSTANCE;
    }
}
