/*
 * Receives the result of a localized-point request for a GCP collection sheet. On success it saves
 * the site data for the collection and records it on the collection metadata. It then writes that
 * metadata to file, copies the unit, and imports the returned points with the captured file list.
 * On failure it hands the error code and raw message to a DeferredAction on the UI thread.
 */
package app.dialogs;

import android.app.Activity;

import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.site.PositionStats;
import app.jalnera.LocalizedPointRequest;

import java.util.ArrayList;

public final class ExportResultListener implements LocalizedPointRequest.LocalizedPointCallback {
   public final GcpCollectionSheet sheet;
   public final PositionStats collection;
   public final GcpCollectionMetadata exporter;
   public final ArrayList files;

   public ExportResultListener(GcpCollectionSheet sheet, PositionStats collection, GcpCollectionMetadata exporter, ArrayList files) {
      this.sheet = sheet;
      this.collection = collection;
      this.exporter = exporter;
      this.files = files;
   }

   @Override
   public final void onResult(boolean successful, ArrayList points, int errorCode, String rawError) {
      GcpCollectionSheet sheet = this.sheet;
      PositionStats collection = this.collection;
      GcpCollectionMetadata exporter = this.exporter;
      ArrayList files = this.files;
      if (successful) {
         // Site data is exported first, then registered as assigned on the metadata before
         // writing; the points import comes last.
         GcpFiles.exportJalneRa(sheet.context, sheet.collectionName, collection);
         exporter.setAssignedJalneRa(collection);
         exporter.writeToFile();
         exporter.setLocalAxisUnit(collection.unit);
         GcpFiles.importPoints(sheet.context, sheet.collectionName, files, points);
      } else {
         ((Activity) sheet.context).runOnUiThread(new DeferredAction(sheet, errorCode, rawError));
      }

      // Runs on both paths, so the sheet's progress controller is told the work is done even after
      // a failure.
      sheet.loadingController.updateProgress(true);
   }
}
