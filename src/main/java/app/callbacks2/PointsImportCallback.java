package app.callbacks2;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.gardelio.R;
import com.gardelio.activities.GCPActivity;

import app.actions.ActionRequest;
import app.actions.ActivityCallbacks;
import app.actions.CallbackRegistry;
import app.actions.CancelRunnable;
import app.actions.ItemCache;
import app.actions.StateCallback;
import app.actions.StateManager;
import app.callbacks.GcpImportCallback;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;
import app.dialog.ImportExistingLabelsDialog.ImportChoiceCallback;
import app.dialog.ImportExistingLabelsDialog.LabelImportMode;
import app.messages.MessageState;
import campaign.CampaignEvent;
import campaign.EventType;
import campaign.MessageEvents.Trigger;
import functions.ActionListener;
import gcp.GcpPoint;
import health.EventDrop;
import items.Item;
import sync.SyncGuard.TaskCallable;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shared callback whose owner and data are cast to different types in each entry point, so pairing
 * them with the wrong entry point throws ClassCastException. The type field is read only by run.
 */
public final class PointsImportCallback implements TaskCallable, ActionListener, OnSuccessListener, ImportChoiceCallback {
    public final Object owner;
    public final Object data;
    public final int type;
    public PointsImportCallback(Object owner, Object data, int type) {
        this.type = type;
        this.owner = owner; this.data = data;
    }

    @Override
    public void onImportChoice(LabelImportMode mode) {
        final GCPActivity activity = (GCPActivity) owner;
        final ArrayList<ImportedPoint> validPoints = (ArrayList<ImportedPoint>) data;
        LabelImportMode labelImportMode = mode;

        // A mode other than the three handled cases leaves the import untouched.
        switch (labelImportMode) {
            case REPLACE:
                activity.outputCrsDialog.pendingImport = new GcpImportCallback(activity, validPoints, true);
                break;

            case SKIP_DUPLICATES:
                final ArrayList<String> existingNames = GcpFiles.getPointNames(activity.unfilteredGcpPoints);
                // This starts true, so an empty validPoints list also counts as fully skipped and
                // only shows the toast.
                boolean allRejected = true;
                for (ImportedPoint point : validPoints) {
                    // One label not yet present is enough to queue the import.
                    if (!existingNames.contains(point.label)) {
                        allRejected = false;
                        break;
                    }
                }

                if (allRejected) {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(R.string.points_import_all_points_skipped),
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    activity.outputCrsDialog.pendingImport = new GcpImportCallback(activity, validPoints, false);
                }
                break;

            case KEEP_ALL:
                final ArrayList<GcpPoint> existingPoints = activity.unfilteredGcpPoints;
                boolean modified = false;
                for (ImportedPoint importedPoint : validPoints) {
                    String originalName = importedPoint.label;
                    // Suffix counter for this imported point. For "A" with "A" and "A_1" already
                    // present, the point is renamed "A_2".
                    int duplicateCounter = 0;

                    for (GcpPoint existingPoint : existingPoints) {
                        // Matches use originalName, not the current label, because the label may
                        // already have been replaced on an earlier match.
                        boolean isExistingDuplicate = existingPoint.name.equals(originalName);
                        if (!isExistingDuplicate) {
                            continue;
                        }

                        // Generate unique name for colliding point
                        duplicateCounter++;
                        String newName = originalName + "_" + duplicateCounter;

                        // A candidate must be unused in both the imported batch and the existing
                        // points; otherwise the next suffix is tried.
                        while (true) {
                            boolean existsInImported = GcpFiles.containsName(newName, validPoints);
                            if (!existsInImported) {
                                boolean existsInExisting = false;
                                for (GcpPoint check : existingPoints) {
                                    if (check.name.equals(newName)) {
                                        existsInExisting = true;
                                        break;
                                    }
                                }

                                if (!existsInExisting) {
                                    importedPoint.label = newName;
                                    modified = true;
                                    break;
                                }
                            }
                            newName = originalName + "_" + ++duplicateCounter;
                        }
                    }
                }

                // Only a batch with renamed labels goes through renameDuplicateNames before the
                // preview.
                if (modified) {
                    final var renamedPoints = GcpFiles.renameDuplicateNames(validPoints);
                    activity.showImportPreview(renamedPoints, true);
                } else {
                    activity.showImportPreview(validPoints, true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public Object call() {
        final var coord = (SyncCoordinator) owner;
        final var results = (Map<String, Integer>) data;
        // A null count value throws NullPointerException at intValue.
        for (Map.Entry<String, Integer> entry : results.entrySet()) {
            coord.notifier.recordDropped(
                    entry.getValue().intValue(),
                    EventDrop.Reason.INVALID_PAYLOD,
                    entry.getKey()
            );
        }
        return null;
    }

    @Override
    public void onSuccess(Object o) {
        final var self = (StateManager) owner;
        final var state = (MessageState) data;
        final var sink = self.sink;
        final var uuid = (String) o;
        final var intent = EventType.CLICK_EVENT_TYPE;
        final var event = self.buildEvent(state, uuid);
        // This must come before the write to event.instance, so that a message already built from
        // this builder is not changed.
        event.copyOnWrite();
        CampaignEvent.setEventType((CampaignEvent) event.instance, intent);
        final var payload = ((CampaignEvent) event.build()).toByteArray();
        ((ActivityCallbacks) sink).onPayload(payload);
    }

    @Override
    public void run() {
        switch (type) {
            case 1:
                var request = (ActionRequest)owner;
                var trigger = (Trigger)data;
                var manager = request.manager;
                var messageState = request.state;

                // A suppressed message skips the click state update, but dismiss listeners below
                // are still notified.
                if (!messageState.options.suppressed) {
                    var task = manager.taskSource.getTask();
                    var callback = manager.callbackExecutor;
                    task.addOnSuccessListener(callback, new StateCallback(manager, messageState, trigger));
                }
                var cache = manager.cache;
                var values = cache.dismissListeners.values();

                for (CallbackRegistry.DismissListener listener : values) {
                    var executor = cache.executor;
                    var cancelTask = new CancelRunnable(listener, messageState, trigger);
                    // Each listener is handed to the cache executor as its own CancelRunnable.
                    executor.execute(cancelTask);

                }
                break;
            // Every type other than 1 stores data as the cache item.
            default:
                var itemCache = (ItemCache) owner;
                var item = (Item) data;
                itemCache.setItem(item);
                break;
        }
    }
}
