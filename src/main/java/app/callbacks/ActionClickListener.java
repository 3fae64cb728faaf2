/*
 * Handles two clicks selected by kind: kind 0 gives a tab button on a GCPCreateActivity brief
 * press feedback, and any other kind closes a GCPImagesActivity after deleting its queued images
 * and renumbering the ones that remain. The target is stored as Object and cast to the activity
 * the kind expects, so a mismatched pair throws ClassCastException when the view is clicked.
 */
package app.callbacks;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.activities.GCPImagesActivity;

import analytics.ResultStatus;
import app.misc.BaseActivity;
import app.gcp4.GcpFiles;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ActionClickListener(BaseActivity f_target, int kind) {
        this.kind = kind;
        this.target = f_target;
    }

    @Override
    public final void onClick(View unnamedView) {
        switch (kind) {
            case 0: {
                GCPCreateActivity target = (GCPCreateActivity) this.target;
                target.localTabButton.setAlpha(0.4F);

                // The Handler binds to the looper of the thread running onClick, so the delayed
                // task runs back on that thread after 100 ms.
                Handler uiThread = new Handler();
                // The local tab is selected and the button restored, as the global tab does.
                uiThread.postDelayed(() -> {
                    target.localTabButton.setAlpha(1.0F);
                    target.selectTab(false);
                }, 100L);
                return;
            }

            default: {
                GCPImagesActivity target = (GCPImagesActivity) this.target;
                int i = 0;
                target.showProgress(false);
                target.reportResult(ResultStatus.SUCCESS);

                // Each delete result goes unchecked, and refreshImages runs only when at least one
                // file was queued.
                if (!target.imagesToDelete.isEmpty()) {
                    for (File file : target.imagesToDelete) {
                        file.delete();
                    }
                    target.refreshImages();
                }

                // Renumber the images left in the folder
                File file = target.imageDir;
                if (file != null && file.exists()) {
                    File dir = target.imageDir;
                    File[] files = null;
                    String[] names;
                    if (dir != null) {
                        names = dir.list();
                    } else {
                        names = null;
                    }
                    // list() returns null when imageDir is not a readable directory and an empty
                    // array when it holds no files; either case skips the renumbering.
                    if (names != null && names.length != 0) {
                        File dir2 = target.imageDir;
                        if (dir2 != null) {
                            files = dir2.listFiles();
                        }
                        GcpFiles.sortByModified(files);
                        if (files != null) {
                            int length = files.length;
                            // Files are renamed in the order sortByModified leaves them, to names
                            // built from a 1-based index: with three files the first gets the name
                            // for "1", the next "2" and the last "3".
                            int index = 1;
                            for (; i < length; i++) {
                                files[i].renameTo(new File(target.imageDir, GCPImagesActivity.Companion.imageFileName(target.gcpName, String.valueOf(index))));
                                index++;
                            }
                        }
                    }
                }
                target.finish();
                return;
            }
        }
    }
}
