package app.actions;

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

public final class EventHandler implements q9.a_2.a_3, InternalPropertiesLoader.PropertiesListener, ProjectSaveTask.ProgressListener {

    /**
     * Each interface method reads these three fields as different types, so every constructor
     * caller must match the callback it targets.
     */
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
        // When loaded, the trial starts only after an authorized permissions request. Otherwise
        // the result is reported straight away.
        if (loaded) {
            Context context = trialManager.context;
            TrialStateHolder trialStateHolder = new TrialStateHolder(context);
            CanCreateGroupsCallback canCreateGroupsCallback = new CanCreateGroupsCallback(trialStateHolder, new TrialStartRequest(trialManager, creditBalanceData, first, second, items, trialResultCallback));
            String url = UserUrls.PERMISSIONS_URL;
            AuthManager.INSTANCE.authorize(context, new AuthorizedRequest(url, canCreateGroupsCallback));
            return;
        }
        trialManager.notifyResult(trialResultCallback);
    }

    @Override
    public void b(q9.b_2 provider) {
        DeferredAnalytics.DeferredListener deferredListener = (DeferredAnalytics.DeferredListener) this.owner;
        String name = (String) this.payload;
        a8.a_2.b_2 listenerCallback = (a8.a_2.b_2) this.callback;
        // A listener marked NO_DELEGATE is never registered.
        if (deferredListener.delegate != DeferredAnalytics.DeferredListener.NO_DELEGATE) {
            a8.a_2.a_3 delegate = ((a8.a_2) provider.get()).e(name, listenerCallback);
            // Assigned before the flush, so later calls forward directly. Properties buffered
            // earlier are sent once under the lock, and then the buffer is replaced.
            deferredListener.delegate = delegate;
            synchronized (deferredListener) {
                if (!deferredListener.pendingProperties.isEmpty()) {
                    delegate.a(deferredListener.pendingProperties);
                    deferredListener.pendingProperties = new HashSet<>();
                }
            }
        }
    }

    @Override
    public void onProgress(boolean finished, int progress) {
        ProjectSaveTask projectSaveTask = (ProjectSaveTask) this.owner;
        SavingProjectInputParameters parameters = (SavingProjectInputParameters) this.payload;
        ProjectSaveTask.SaveCallback saveCallback = (ProjectSaveTask.SaveCallback) this.callback;
        if (finished) {
            // Measured from lastProgressMillis, then captureStartMillis is reset for the tagging
            // phase.
            projectSaveTask.elapsedMillis = System.currentTimeMillis() - projectSaveTask.lastProgressMillis;
            projectSaveTask.progressTracker.setState(SaveLoadDialogPresenter.SaveLoadState.TAGGING_IMAGES);
            SessionLog sessionLog = parameters.sessionLog;
            JSONObject payloadJson = MessageCountConsumer.newJsonPayload(sessionLog);
            JSONObject finalizeCapture = new JSONObject();
            try {
                finalizeCapture.put("time", sessionLog.clock.now());
                payloadJson.put("finalizeCapture", finalizeCapture);
            } catch (JSONException exception) {
                fk.a_2.a.c(exception);
            }
            sessionLog.appendToFile(payloadJson);
            projectSaveTask.captureStartMillis = System.currentTimeMillis();
            Context context = projectSaveTask.context;
            TagStatusHandler tagStatusHandler = new TagStatusHandler(context);
            ProcessingEnvironment processingEnvironment = new ProcessingEnvironment(context);
            TagResultProcessor tagResultProcessor = new TagResultProcessor(projectSaveTask, parameters, saveCallback, processingEnvironment);
            // Tagging runs on a new thread, so this callback returns without waiting for it.
            new Thread(new MideDexRunnable(tagStatusHandler, parameters, tagResultProcessor, 1)).start();
            return;
        }
        SaveLoadDialogPresenter saveLoadDialogPresenter = projectSaveTask.progressTracker;
        int step = (int) (progress * 0 / 100.0 + 1.0);
        // Progress only moves forward; a lower step never refreshes the dialog.
        if (step > saveLoadDialogPresenter.progress) {
            saveLoadDialogPresenter.progress = step;
            saveLoadDialogPresenter.refresh();
        }
    }
}
