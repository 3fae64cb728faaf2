/*
 * Runs one of six back-press actions chosen by the action code given at construction, with target
 * cast to the type that code expects. Code 0 dispatches work to a GCP activity on the UI thread, 1
 * starts a 3D-view upload, and 2 opens a web page through the minimap mode handler's launcher.
 * Code 3 builds and shows a rename dialog for a GCP collection or point, 4 turns off the overlap
 * trigger, and any other code shows a list of NTRIP mountpoints. A target of the wrong type for
 * its code throws ClassCastException.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.dialogs.GcpActionSheet;
import app.gcp2.GcpCollectionMetadata;
import app.gnss.MountpointMapper;
import app.minimap.MinimapTouchHandler;
import ui.BackPressListener;
import app.gnss2.ConnectionManager;
import app.calibration.VidocConnectionFragment;
import app.gcp.ui.CollectionNameWatcher;
import app.gcp.ui.CollectionRenameDialog;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp.ui.RenameCollectionClickListener;
import app.gcp.ui.SoftInputDismissListener;
import app.prefs.AppPreferences;
import app.project3d.BrasaRo3dFragment;
import app.settings.SettingsDialog;
import ntrip.Mountpoint;
import util.WindowUtils;
import android.view.WindowManager;
import android.content.DialogInterface;

public final class DialogActionTask implements BackPressListener {
    /**
     * Selects the branch in onPress; every value other than 0 to 4 takes the default branch.
     */
    public final int action;
    /**
     * Object the chosen branch works on; its required type depends on action.
     */
    public final Object target;

    public DialogActionTask(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onPress() {
        switch (this.action) {
            case 0:
                GCPActivity gCPActivity = (GCPActivity) this.target;
                // DispatchRunnable kind 0 is handed to runOnUiThread, which runs it at once when
                // already on the UI thread and posts it otherwise.
                gCPActivity.runOnUiThread(new DispatchRunnable(gCPActivity, 0));
                return;
            case 1:
                BrasaRo3dFragment brasaRo3dFragment = (BrasaRo3dFragment) this.target;
                brasaRo3dFragment.getViewModel().upload();
                return;
            case 2:
                GcpSelectionDialog gcpSelectionDialog = (GcpSelectionDialog) this.target;
                GcpSelectionDialog.GcpSelectionListener gcpSelectionListener = gcpSelectionDialog.selectionListener;
                // Without a listener the press does nothing; with one, the listener must be a
                // MiniMapModeHandler or the cast fails.
                if (gcpSelectionListener != null) {
                    Uri parse = Uri.parse(gcpSelectionDialog.getContext().getString(R.string.web_url_catch_tag_detection));
                    ((MiniMapModeHandler) gcpSelectionListener).activity.intentLauncher.launch(new Intent(Intent.ACTION_VIEW, parse), null);
                    return;
                }
                return;
            case 3:
                GcpActionSheet gcpActionSheet = (GcpActionSheet) this.target;
                // The sheet's context must be an Activity, because both the inflater here and the
                // activity keyboard call below cast it.
                LayoutInflater layoutInflater = ((Activity) gcpActionSheet.context).getLayoutInflater();
                CollectionRenameDialog collectionRenameDialog = new CollectionRenameDialog(gcpActionSheet.context, layoutInflater, gcpActionSheet.mode, gcpActionSheet.collectionName, gcpActionSheet.title);
                View inflate = layoutInflater.inflate(R.layout.alertdialog_edittext_layout, null);
                EditText editText = (EditText) inflate.findViewById(R.id.edittext_name_rename_dialog);
                collectionRenameDialog.errorText = (TextView) inflate.findViewById(R.id.textview_error_naming_rename_dialog);
                AlertDialog create = new AlertDialog.Builder(collectionRenameDialog.context, R.style.AlertDialogCustom).create();
                collectionRenameDialog.dialog = create;
                create.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                collectionRenameDialog.dialog.setView(inflate);
                // A vertical margin of -0.07 offsets the dialog window vertically by 7% of its
                // container's height.
                collectionRenameDialog.dialog.getWindow().getAttributes().verticalMargin = -0.07f;
                collectionRenameDialog.dialog.setTitle(collectionRenameDialog.renameTitle);
                // FLAG_NOT_FOCUSABLE is set while the dialog is built and shown. It is cleared
                // only after show() and the keyboard request below; keep that order.
                collectionRenameDialog.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // Back presses and outside taps cannot close the dialog, so the Rename and Cancel
                // buttons are the way out.
                collectionRenameDialog.dialog.setCancelable(false);
                collectionRenameDialog.dialog.setCanceledOnTouchOutside(false);
                collectionRenameDialog.dialog.setButton(DialogInterface.BUTTON_POSITIVE, collectionRenameDialog.context.getString(R.string.general_rename), new RenameCollectionClickListener(collectionRenameDialog, editText, inflate));
                collectionRenameDialog.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, collectionRenameDialog.context.getString(R.string.general_cancel), new SoftInputDismissListener(collectionRenameDialog, inflate));
                // Prefills the field. A single point shows the name passed in, and a collection
                // reads its current name from its metadata using folderName. Other types leave the
                // field empty.
                switch (collectionRenameDialog.type) {
                    case SINGLE_POINT:
                        editText.setText(collectionRenameDialog.name);
                        break;
                    case COLLECTION:
                        editText.setText(new GcpCollectionMetadata(collectionRenameDialog.context, collectionRenameDialog.folderName).getName());
                        break;
                    default:
                        break;
                }
                // With select-all on focus, typing replaces the prefilled name in one step.
                editText.setSelectAllOnFocus(true);
                collectionRenameDialog.dialog.show();
                // AlertDialog.getButton returns the buttons only after the dialog is shown, so the
                // accent colour can only be applied here.
                collectionRenameDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(collectionRenameDialog.context.getColor(R.color.colorAccent));
                collectionRenameDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(collectionRenameDialog.context.getColor(R.color.colorAccent));
                WindowUtils.showDialogKeyboard(collectionRenameDialog.dialog);
                collectionRenameDialog.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                WindowUtils.showActivityKeyboard((Activity) collectionRenameDialog.context);
                // The watcher is attached after the prefill, so the initial setText does not reach
                // it.
                editText.addTextChangedListener(new CollectionNameWatcher(collectionRenameDialog, editText));
                collectionRenameDialog.listener = new MinimapTouchHandler(gcpActionSheet);
                // The action sheet closes once the rename dialog is up; the dialog keeps a
                // MinimapTouchHandler wrapping the sheet as its listener.
                gcpActionSheet.dismiss();
                return;
            case 4:
                SettingsDialog settingsDialog = (SettingsDialog) this.target;
                // Stores false for the overlap trigger preference, then sets the dialog's selected
                // mode to match.
                AppPreferences.INSTANCE.setBooleanPref(AppPreferences.isOverlapTrigger, false, settingsDialog.getContext());
                settingsDialog.setSelectedMode(false);
                return;
            default:
                VidocConnectionFragment vidocConnectionFragment = (VidocConnectionFragment) this.target;
                Context context2 = vidocConnectionFragment.context;
                // Mountpoints come from the live connection first. If it holds none, the
                // semicolon-separated list saved in preferences is parsed, each piece becoming an
                // app.gnss.Mountpoint; a stored "A;B" gives two entries. With neither source the
                // list is empty.
                List<Mountpoint> list = ConnectionManager.instance.mountPoints;
                List list2;
                if (list != null && list.size() != 0) {
                    list2 = (List) list.stream().map(MountpointMapper.INSTANCE).collect(Collectors.toList());
                } else {
                    AppPreferences manager2 = AppPreferences.INSTANCE;
                    String stringPref = manager2.getStringPref(manager2.ntripMountpointList, context2);
                    if (stringPref != null && stringPref.length() != 0) {
                        list2 = (List) Arrays.stream(stringPref.split(";")).map(app.gnss.Mountpoint::new).collect(Collectors.toList());
                    } else {
                        list2 = new ArrayList<>();
                    }
                }
                // The sites dialog opens only when there is at least one mountpoint and the
                // validation result is VALID; a null or any other result ignores the press.
                if (list2 == null || list2.size() == 0 || vidocConnectionFragment.viewModel.validationLive.getValue() != ConnectionManager.ValidationResult.VALID) {
                    return;
                }
                vidocConnectionFragment.showSitesDialog(list2);
                return;
        }
    }
}
