package ui;

import app.saving.SavingProjectOutputParameters;

import capture.processing.ProjectSaveTask;

/**
 * Receives the progress and the final status of a project save.
 */
public interface SaveProgressHandler extends ProjectSaveTask.Callback2 {
    void onResult(SavingProjectOutputParameters status);
}
