package app.gcp.ui;

import android.content.Context;

/**
 * Pairs a context with a listener. Click listeners cast this listener to SiteResultCallback.
 */
public class ListenerHolder2 {

    public interface Listener {
    }

    public Context context;
    public Listener listener;

    public ListenerHolder2(Context context, Listener listener){
        this.context = context;
        this.listener = listener;
    }

}
