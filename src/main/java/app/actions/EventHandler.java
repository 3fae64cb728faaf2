/*
 * Serves two unrelated callbacks through three untyped fields whose meaning depends on the method
 * called. As a properties listener, the fields hold a TrialManager, an item list and a trial
 * result callback. As a save-progress listener, they hold a ProjectSaveTask, its
 * SavingProjectInputParameters and a save callback. Each method casts the fields without checking,
 * so the construction site must supply matching objects or a ClassCastException follows. A loaded
 * properties result leads to an authorized permissions request carrying a TrialStartRequest. A
 * finished save appends a finalizeCapture record to the session log and starts image tagging on a
 * new thread.
 */
package app.actions;

import logging.Logger2;

import android.content.Context;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.CreditBalanceData;
import app.account.InternalPropertiesLoader;
import urls.UserUrls;
import app.auth.AuthManager;
import capture.processing.ProcessingEnvironment;
import capture.processing.ProjectSaveTask;
import capture.processing.TagResultProcessor;
import capture.processing.TagStatusHandler;
import app.common.SaveLoadDialogPresenter;
import app.tasks.MideDexRunnable;
import app.tasks.MessageCountConsumer;
import cloud.lorvovel.CanCreateGroupsCallback;
import cloud.lorvovel.TrialManager;
import cloud.lorvovel.TrialStartRequest;
import cloud.lorvovel.TrialStateHolder;
import app.saving.SavingProjectInputParameters;
import midedex.log.SessionLog;

public final class EventHandler implements InternalPropertiesLoader.PropertiesListener, ProjectSaveTask.ProgressListener {

    public final Object owner;
    public final Object payload;
    public final Object callback;

    public EventHandler(Object owner, Object payload, Object callback) {
        this.owner = owner;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onPropertiesLoaded(CreditBalanceData creditBalanceData, boolean first, boolean second, boolean loaded) {
        TrialManager trialManager = (TrialManager) this.owner;
        List items = (List) this.payload;
        TrialManager.TrialResultCallback trialResultCallback = (TrialManager.TrialResultCallback) this.callback;
        // Only a completed load goes on to the permissions check; otherwise the trial manager
        // reports failure through the same callback.
        if (loaded) {
            Context context = trialManager.context;
            TrialStateHolder trialStateHolder = new TrialStateHolder(context);
            CanCreateGroupsCallback canCreateGroupsCallback = new CanCreateGroupsCallback(trialStateHolder, new TrialStartRequest(trialManager, creditBalanceData, first, second, items, trialResultCallback));
            String url = UserUrls.PERMISSIONS_URL;
            // The response to the permissions URL goes to CanCreateGroupsCallback, which already
            // holds a TrialStartRequest built from this load's balance, both flags, the items and
            // the callback.
            AuthManager.INSTANCE.authorize(context, new RequestCallbacks(url, canCreateGroupsCallback));
            return;
        }
        trialManager.onCheckFailed(trialResultCallback);
    }

    @Override
    public void onProgress(boolean finished, int progress) {
        ProjectSaveTask projectSaveTask = (ProjectSaveTask) this.owner;
        SavingProjectInputParameters parameters = (SavingProjectInputParameters) this.payload;
        ProjectSaveTask.Callback2 saveCallback = (ProjectSaveTask.Callback2) this.callback;
        if (finished) {
            // Stores the time elapsed since lastProgressMillis, measured at the moment saving
            // reports it is finished.
            projectSaveTask.elapsedMillis = System.currentTimeMillis() - projectSaveTask.lastProgressMillis;
            projectSaveTask.progressTracker.setState(SaveLoadDialogPresenter.SaveLoadState.TAGGING_IMAGES);
            SessionLog sessionLog = parameters.catchLog;
            JSONObject payloadJson = MessageCountConsumer.newJsonPayload(sessionLog);
            JSONObject finalizeCapture = new JSONObject();
            // If either put throws, the error is logged and the payload is still appended below,
            // without the finalizeCapture entry.
            try {
                finalizeCapture.put("time", sessionLog.converter.currentTimestamp());
                payloadJson.put("finalizeCapture", finalizeCapture);
            } catch (JSONException exception) {
                Logger2.INSTANCE.error(exception);
            }
            sessionLog.appendToFile(payloadJson);
            // captureStartMillis is reset just before tagging begins, so it marks the start of the
            // tagging phase.
            projectSaveTask.captureStartMillis = System.currentTimeMillis();
            Context context = projectSaveTask.context;
            TagStatusHandler tagStatusHandler = new TagStatusHandler(context);
            ProcessingEnvironment processingEnvironment = new ProcessingEnvironment(context);
            TagResultProcessor tagResultProcessor = new TagResultProcessor(projectSaveTask, parameters, saveCallback, processingEnvironment);
            // Each finished save starts its own new thread; the tagging outcome goes to
            // TagResultProcessor along with the save callback.
            new Thread(new MideDexRunnable(tagStatusHandler, parameters, tagResultProcessor, 1)).start();
            return;
        }
        SaveLoadDialogPresenter saveLoadDialogPresenter = projectSaveTask.progressTracker;
        // Maps progress 0..100 onto 1..100 with truncation: 0 gives 1, 50 gives 50 (49.5 + 1 =
        // 50.5), and 100 gives 100.
        int step = (int) (progress * 99 / 100.0 + 1.0);
        // Only increases are applied, so a lower value that arrives late never moves the bar back.
        if (step > saveLoadDialogPresenter.progress) {
            saveLoadDialogPresenter.progress = step;
            saveLoadDialogPresenter.refresh();
        }
    }
}
