/*
 * Runs one of four follow-up actions chosen by kind, casting target to the type that action needs.
 * Kind 0 hands a ViewActionTask to a new single-thread executor. Kind 1 hides a progress
 * indicator, and kind 2 reloads a project list on the UI thread. Any other kind closes a busy
 * dialog and then its owner.
 */
package app.background;

import com.gardelio.activities.GCPImagesActivity;
import com.gardelio.activities.ProjectsActivity;

import app.dialogs.LoadingStateCallbackC;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Trivial action task
 */
public final class ActivityTask implements Runnable {

    public final int kind;
    public final Object target;

    public ActivityTask(Object target, int typeCode) {

        kind = typeCode;
        this.target = target;
    }

    @Override
    public final void run() {

        switch (kind) {

            // A core size of 0 with a maximum of 1 and an unbounded queue still starts one worker
            // for this task, and a keep-alive of 0 lets that thread end once it is idle.
            case 0 -> new ThreadPoolExecutor(
                    0, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>())
                    .execute(new ViewActionTask(target, 0));

            case 1 -> {

                GCPImagesActivity target = (GCPImagesActivity) this.target;

                target.showProgress(false);
            }

            case 2 -> {

                ProjectsActivity target = (ProjectsActivity) this.target;
                // Offline, only the local projects are listed (as DialogChoiceListener does without login).
                target.runOnUiThread(target::reloadProjectList);
            }

            default -> {

                LoadingStateCallbackC target = (LoadingStateCallbackC) this.target;
                target.owner.busyDialog.dismiss();
                target.owner.dismiss();
            }
        }
    }
}
