/*
 * Reacts to the user's answer in a confirmation dialog opened from a GcpActionSheet. A true answer
 * becomes SUCCESS and is passed on to the sheet's confirm callback. A false answer becomes
 * CANCELED and reaches only analytics. If the sheet holds an analytics session, its timer is
 * stopped and one event is queued through LicenseManager. The event type depends on the sheet
 * mode: single-point events carry the two points, and collection events carry the index.
 */
package app.dialogs;

import android.content.Context;

import analytics.DeleteGcpCollectionEventCallback;
import analytics.DeleteGcpMultiEventCallback;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.actions.EventFactory;
import app.gcp.ui.GcpDeleteRequest;
import app.gcp2.GcpCollectionMetadata;
import cloud.lorvovel.LicenseManager;
import gcp.GcpPoint;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Holds the values captured when the dialog was opened, so the handler can report which project,
 * index and points the answer was about.
 */
public final class ExportCompletionCallback implements GcpDeleteRequest.DialogHost {
   public final GcpActionSheet sheet;
   public final GcpCollectionMetadata project;
   public final int index;
   public final GcpPoint startPoint;
   public final GcpPoint endPoint;

   public ExportCompletionCallback(GcpActionSheet sheet, GcpCollectionMetadata project, int index, GcpPoint startPoint, GcpPoint endPoint) {
      this.sheet = sheet;
      this.project = project;
      this.index = index;
      this.startPoint = startPoint;
      this.endPoint = endPoint;
   }

   /**
    * Fields are copied to locals first; nothing here depends on the dialog being open, so the
    * handler can run after the dialog closes.
    */
   @Override
   public final void onConfirmed(boolean status) {
      GcpActionSheet sheet = this.sheet;
      GcpCollectionMetadata project = this.project;
      int index = this.index;
      GcpPoint startPoint = this.startPoint;
      GcpPoint endPoint = this.endPoint;
      int defaultMode = GcpActionSheet.DEFAULT_MODE;
      Objects.requireNonNull(sheet);
      // CANCELED is the default; only a true answer becomes SUCCESS and invokes the confirm
      // callback. That callback always receives false and a null name from this class.
      ResultStatus result = ResultStatus.CANCELED;
      if (status) {
         result = ResultStatus.SUCCESS;
         sheet.confirmCallback.onConfirm(false, null);
      }

      MixpanelEvents events = sheet.dataSession;
      // Analytics is skipped when the sheet was given no session. The timer is stopped before
      // properties are built from the same session object.
      if (events != null) {
         events.stopTimer();
         switch (sheet.mode) {
            case SINGLE_POINT: {
               MixpanelEvents pointEvents = sheet.dataSession;
               Context context = sheet.context;
               JSONObject properties = EventFactory.buildProperties(pointEvents);
               // Single-point mode queues a multi-event callback with the project, both points and
               // a fixed false flag, all run by LicenseManager with the sheet's context.
               LicenseManager.INSTANCE.execute(new DeleteGcpMultiEventCallback(pointEvents, properties, context, result, false, project, startPoint, endPoint), context);
               break;
            }
            case COLLECTION: {
               MixpanelEvents collectionEvents = sheet.dataSession;
               Context context = sheet.context;
               JSONObject properties = EventFactory.buildProperties(collectionEvents);
               // Collection mode reports the project and the index captured at construction
               // instead of points.
               LicenseManager.INSTANCE.execute(new DeleteGcpCollectionEventCallback(collectionEvents, properties, context, result, project, index), context);
               break;
            }
            default:
               break;
         }
      }
   }
}
