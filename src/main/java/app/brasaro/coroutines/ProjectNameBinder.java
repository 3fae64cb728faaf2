/*
 * Sets the activity's projectNameText to the String it receives. It touches a view directly, so it
 * must be invoked on the main thread, for example by a LiveData observer.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ProjectNameBinder extends Lambda implements Function1 {
    public final BrasaRoActivity activity;

    public ProjectNameBinder(BrasaRoActivity brasaRoActivity) {
        super(1);
        this.activity = brasaRoActivity;
    }

    @Override
    public Object invoke(Object obj) {
        this.activity.getBinding().projectNameText.setText((String) obj);
        return Unit.INSTANCE;
    }
}
