package callbacks2;

import com.gardelio.activities.GCPImagesActivity;

import java.io.File;

/**
 * Finishes a save on the main thread. Target and argument are cast to the types that kind expects;
 * kind 2 hands a written reference image to its GCPImagesActivity.
 */
public final class SaveCompleteRunnable implements Runnable {

    public final Object target;
    public final Object argument;
    public final int kind;

    public SaveCompleteRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public final void run() {
        GCPImagesActivity activity = (GCPImagesActivity) this.target;
        File file = (File) this.argument;
        activity.onImageSaved(file);
    }
}
