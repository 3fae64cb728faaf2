/*
 * Holds save progress (title, percentage and stage) and pushes it to the view through refresh.
 * refresh does nothing while view is null, so the constructor's call has no effect and a caller
 * must set view before calling refresh or setState. When set, the view is cast to
 * InAppMessagingHandler, whose first value is read as a ProjectSaveTask for its timings and whose
 * second is read as a MinimapTouchHandler that receives the progress. setState moves the
 * percentage to match the stage before refreshing.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;

import app.actions.InAppMessagingHandler;
import logging.Logger;
import app.minimap.MinimapTouchHandler;
import app.saving.SavingProjectOutputParameters;

import capture.processing.ProjectSaveTask;

import com.gardelio.R;

public class SaveLoadDialogPresenter {
    public DialogView view;
    public String title;
    public int progress;
    public SaveLoadState state;
    public Context context;

    public enum SaveLoadState {
        POINT_CLOUD(R.string.project_saving_loading_alert_saving_point_cloud),
        TAGGING_IMAGES(R.string.project_saving_loading_alert_tagging_images),
        PROJECT_METADATA(R.string.project_saving_loading_alert_saving_project_metadata);

        public final int id;

        SaveLoadState(int id) {
            this.id = id;
        }

        /**
         * Resolved through the given resources, so the text follows the current locale.
         */
        public String getLocalizedString(Resources resources) {
            return resources.getString(id);
        }
    }

    public interface DialogView {
    }

    public SaveLoadDialogPresenter(Context context) {
        this.context = context;
        title = context.getString(R.string.project_saving_loading_alert_title);
        progress = 0;
        state = SaveLoadState.POINT_CLOUD;
        // view is still null at this point, so this call sends nothing.
        refresh();
    }

    public void refresh () {
        if (view != null) {
            // A view of any other class makes this cast throw ClassCastException.
            InAppMessagingHandler parameters = (InAppMessagingHandler) view;
            // The message part joins title and percentage, so at 42 it reads as the title followed
            // by " (42%)".
            SavingProjectOutputParameters outputParameters = new SavingProjectOutputParameters(
                    false,
                    progress,
                    title + " (" + progress + "%)",
                    state.getLocalizedString(context.getResources()),
                    ((ProjectSaveTask)parameters.first).saveDurationMillis,
                    ((ProjectSaveTask)parameters.first).elapsedMillis,
                    ((ProjectSaveTask)parameters.first).captureDurationMillis

            );
            ((MinimapTouchHandler)parameters.second).onProgress(outputParameters);
            Logger.logger.log("LoadingSavingProjectDialog - state = " + state.name() + " - percentage = " + progress + "%");
        }
    }

    public void setState(SaveLoadState state) {
        this.state = state;
        // TAGGING_IMAGES sets the percentage to 1 and PROJECT_METADATA to 100.
        switch (state){
            case TAGGING_IMAGES:
                this.progress = 1;
                break;
            case PROJECT_METADATA:
                this.progress = 100;
                break;
            // POINT_CLOUD keeps whatever percentage was set before.
            case POINT_CLOUD:
                break;
        }
        refresh();
    }
}
