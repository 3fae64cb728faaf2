/*
 * Shows or hides the activity's disable overlay from a Boolean. True makes the overlay visible and
 * sets its disableUI flag here. False leaves the hiding to the overlay's own hideOverlay, so
 * whether disableUI is cleared depends on that method.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.views.DisableUIOverlay;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import android.view.View;

public final class UiOverlayVisibilityHandler extends Lambda implements Function1 {
    public final BrasaRoActivity activity;

    public UiOverlayVisibilityHandler(BrasaRoActivity brasaRoActivity) {
        super(1);
        this.activity = brasaRoActivity;
    }

    @Override
    public Object invoke(Object obj) {
        Boolean it = (Boolean) obj;
        if (it.booleanValue()) {
            DisableUIOverlay disableUIOverlay = this.activity.getBinding().disableOverlay;
            disableUIOverlay.setVisibility(View.VISIBLE);
            disableUIOverlay.disableUI = true;
        } else {
            this.activity.getBinding().disableOverlay.hideOverlay();
        }
        return Unit.INSTANCE;
    }
}
