package app.gcp.ui;

import android.content.Context;

/**
 * Pairs a context with a listener. Click listeners report the answer to this listener.
 */
public class ListenerHolder {

    public interface Listener {
        void onComplete(boolean keep);
    }

    public Context context;
    public Listener listener;

    public ListenerHolder(Context context, Listener listener){
        this.context = context;
        this.listener = listener;
    }

}
