/*
 * Click handler whose caseId picks how the two stored objects are read. Case 0 treats them as a
 * TextView and its AlertDialog, dims the text and hands both to an ActionRunnable with code 3
 * after 100 ms; the import labels dialog uses this for its cancel entry. Any other caseId treats
 * them as a GcpEditGlobalPoint and a Context. It saves the antenna offset and laser switch for the
 * collection, then either opens the remove link dialog for a linked point or checks the
 * collection's coordinate systems before starting a measurement.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.actions.MultiCallback;
import app.background.ViewActionTask;
import app.crs2.CrsPair;
import app.dialog2.CrsType;
import app.gcp.ui.RemoveLinkDialog;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.prefs.AppPreferences;

import com.gardelio.views.GcpEditGlobalPoint;

import component.ActionRunnable;

import app.bindings.ViewBindings;

import util.CoordinateUtils;

import app.util.ParamMap;

import gcp.GcpPoint;

import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {

    public final int caseId;

    /**
     * Cast on every click, so a mismatched caseId and object pair fails with ClassCastException
     * only when the view is tapped.
     */
    public final Object view;

    public final Object argument;

    public ActionClickListener(View view, Object obj, int i) {
        this.caseId = i;
        this.view = view;
        this.argument = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                TextView textView = (TextView) this.view;
                AlertDialog alertDialog = (AlertDialog) this.argument;
                textView.setAlpha(0.4f);
                new Handler().postDelayed(new ActionRunnable(textView, alertDialog, 3), 100);
                return;
            default:
                GcpEditGlobalPoint gcpEditGlobalPoint = (GcpEditGlobalPoint) this.view;
                Context context = (Context) this.argument;
                int i = GcpEditGlobalPoint.DEFAULT_INDEX;
                Objects.requireNonNull(gcpEditGlobalPoint);
                try {
                    // The offset text is parsed, passed through CoordinateUtils.round with 3 as
                    // the digit count, and saved for this collection; a NumberFormatException
                    // leaves the stored value as it was and the click carries on.
                    AppPreferences.INSTANCE.saveAntennaOffset(context, gcpEditGlobalPoint.collectionName, (float) CoordinateUtils.round(ViewBindings.parseFloat(gcpEditGlobalPoint.antennaOffsetEdit.getText().toString()), 3));
                } catch (NumberFormatException e) {
                    // An unparsable antenna offset is not saved.
                }
                AppPreferences appPreferences = AppPreferences.INSTANCE;
                String collectionName = gcpEditGlobalPoint.collectionName;
                boolean checked = gcpEditGlobalPoint.laserSwitch.isChecked();
                Objects.requireNonNull(appPreferences);
                ParamMap laserStatus = AppPreferences.gcpCollectionLaserOn;
                // The laser flag lives in the preferences file named by the ParamMap key, under
                // that key plus an underscore and the collection name, so each collection keeps
                // its own flag; a collection named A uses the key followed by _A.
                SharedPreferences.Editor editor = context.getSharedPreferences((String) laserStatus.key, Context.MODE_PRIVATE).edit();
                editor.putBoolean((String) laserStatus.key + "_" + collectionName, checked);
                editor.apply();
                GcpPoint gcpPoint = gcpEditGlobalPoint.gcp;
                // A point that already has a link id is not measured; the user is asked instead
                // through RemoveLinkDialog, with a MultiCallback built from the point view and
                // context.
                if (gcpPoint == null || gcpPoint.linkId == null) {
                    gcpEditGlobalPoint.measureLayout.setAlpha(0.5f);
                    // The measure area is dimmed and ViewActionTask with code 7 is posted before
                    // any check, so it runs 100 ms later whatever the checks below decide.
                    new Handler().postDelayed(new ViewActionTask(gcpEditGlobalPoint, 7), 100L);
                    GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName);
                    // A site localization collection without a coordinate system gets the default one.
                    if (gcpCollectionMetadata.isJalneRa()
                            && (gcpCollectionMetadata.getOutputCoordinateSystem().horizontalName == null
                            || gcpCollectionMetadata.getInputName() == null)) {
                        // A fresh metadata object is loaded for writing. The default pair comes
                        // from createDefaultCrs while connected and from defaultWgs84Crs
                        // otherwise, and fills the output system and the input name and EPSG, with
                        // the file written after each change. Measurement then starts without the
                        // checks below.
                        GcpCollectionMetadata gcpCollectionMetadata2 = new GcpCollectionMetadata(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName);
                        CrsPair defaultCrs;
                        if (ConnectionManager.instance.isConnected) {
                            defaultCrs = GcpFiles.createDefaultCrs(gcpEditGlobalPoint.context);
                        } else {
                            defaultCrs = GcpFiles.defaultWgs84Crs();
                        }
                        gcpCollectionMetadata2.setOutputCoordinateSystem(defaultCrs);
                        gcpCollectionMetadata2.writeToFile();
                        gcpCollectionMetadata2.setInputCoordinateSystem(defaultCrs.horizontalName, defaultCrs.horizontalEpsg);
                        gcpCollectionMetadata2.writeToFile();
                        gcpEditGlobalPoint.prepareMeasurement();
                        return;
                    }
                    ConnectionManager gnssManager = ConnectionManager.instance;
                    // With a connection, the input name and code must equal the inputCsName and
                    // inputCsCode preferences, where a null name matches only a null preference;
                    // without one, they must be WGS 84 and 4326.
                    boolean inputCrsMatches = gnssManager.isConnected
                            ? Objects.equals(gcpCollectionMetadata.getInputName(), appPreferences.getStringPref(AppPreferences.inputCsName, gcpEditGlobalPoint.context))
                                    && gcpCollectionMetadata.getInputCode() == appPreferences.getIntPref(AppPreferences.inputCsCode, gcpEditGlobalPoint.context)
                            : "WGS 84".equals(gcpCollectionMetadata.getInputName()) && gcpCollectionMetadata.getInputCode() == 4326;
                    if (!inputCrsMatches) {
                        String expectedCrs = gnssManager.isConnected
                                ? appPreferences.getStringPref(AppPreferences.inputCsName, gcpEditGlobalPoint.context) + " - "
                                        + appPreferences.getIntPref(AppPreferences.inputCsCode, gcpEditGlobalPoint.context)
                                : "WGS 84 - 4326";
                        // Both sides are shown as name - code, such as WGS 84 - 4326 when offline,
                        // and the click ends without measuring.
                        gcpEditGlobalPoint.showIncompatibleCrsDialog(gcpCollectionMetadata.getInputName() + " - " + gcpCollectionMetadata.getInputCode(), expectedCrs, CrsType.INPUT_CRS);
                        return;
                    }
                    // Collections passing isJalneRa also need their input name to equal the
                    // horizontal name of the current default pair, chosen by connection state as
                    // above; on mismatch the dialog is tagged OUTPUT_CRS and no measurement
                    // starts.
                    if (gcpCollectionMetadata.isJalneRa()) {
                        CrsPair createDefaultCrs = gnssManager.isConnected ? GcpFiles.createDefaultCrs(gcpEditGlobalPoint.context) : GcpFiles.defaultWgs84Crs();
                        if (!Objects.equals(gcpCollectionMetadata.getInputName(), createDefaultCrs.horizontalName)) {
                            CrsPair createDefaultCrs2 = gnssManager.isConnected ? GcpFiles.createDefaultCrs(gcpEditGlobalPoint.context) : GcpFiles.defaultWgs84Crs();
                            gcpEditGlobalPoint.showIncompatibleCrsDialog(gcpCollectionMetadata.getInputName() + " - " + gcpCollectionMetadata.getInputCode(), createDefaultCrs2.horizontalName + " - " + createDefaultCrs2.horizontalEpsg, CrsType.OUTPUT_CRS);
                            return;
                        }
                    }
                    gcpEditGlobalPoint.prepareMeasurement();
                    return;
                }
                new RemoveLinkDialog(context, new MultiCallback(gcpEditGlobalPoint, context)).showRemoveLinkDialog();
                return;
        }
    }
}
