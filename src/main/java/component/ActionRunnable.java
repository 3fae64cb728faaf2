/*
 * Performs one UI action picked by kind, casting target and argument to the types that action
 * needs: restoring a label and closing a dialog, sharing an exported project, adding scan points
 * to a mini map, closing a site list after valid input, or centering a global map on an
 * RtkLocation.
 */
package component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gardelio.activities.BlankSharingActivity;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;

import java.util.ArrayList;
import java.util.Objects;

import app.dialogs.ProjectBottomSheet;
import app.gnss2.RtkLocation;
import app.ui.dispatch.ReportDialog;
import sitelist.SiteListActivity;

/** Runs one of several actions, chosen by {@code kind}. */
public final class ActionRunnable implements Runnable {
  public final int kind;

  public final Object target;
  public final Object argument;

  @Override
  public final void run() {
    switch (kind) {
      case 3:
        TextView localThis2 = (TextView) this.target;
        AlertDialog animator = (AlertDialog) this.argument;
        localThis2.setAlpha(1.0f);
        animator.dismiss();
        break;
      case 4:
        ProjectBottomSheet localThis3 = (ProjectBottomSheet) this.target;
        Intent localIntent = (Intent) this.argument;
        // The busy dialog is closed before either share path starts.
        localThis3.busyDialog.dismiss();
        // For one manufacturer the zip path and project id go to BlankSharingActivity through
        // finishLauncher; every other device launches the prepared share intent through
        // shareLauncher.
        if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
          Intent sharingContainer = new Intent(localThis3.context, BlankSharingActivity.class);
          sharingContainer.putExtra("zipPath", localThis3.exportSharer.filePath);
          sharingContainer.putExtra("projectName", localThis3.projectId);
          localThis3.finishLauncher.launch(sharingContainer, null);
        }
        else {
          localThis3.shareLauncher.launch(localIntent, null);
        }
        break;
      case 5:
        ReportDialog localThis4 = (ReportDialog) this.target;
        ArrayList locationsTask = (ArrayList) this.argument;
        localThis4.miniMap.addScanPoints(locationsTask);
        break;
      case 6:
        SiteListActivity localThis5 = (SiteListActivity) this.target;
        // A null target fails the requireNonNull check and a null argument then throws on
        // unboxing; false does nothing.
        Boolean validField = (Boolean) this.argument;
        Objects.requireNonNull(localThis5);
        if (validField) {
          // The soft keyboard is hidden only when some view holds focus.
          View focusedView = localThis5.getCurrentFocus();
          if (focusedView != null) {
            ((InputMethodManager)localThis5.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

            localThis5.dismiss();
          }
          localThis5.dismiss();
        }
        break;
      // Every kind other than 3 to 6, including 0, lands here; without a map controller nothing
      // happens.
      default:
        GlobalMap thisGlobalMap = (GlobalMap) this.target;
        RtkLocation locationTask = (RtkLocation) this.argument;
        MapController tmpMapController = thisGlobalMap.mapController;
        if (tmpMapController != null) {
          double latitude = locationTask.latitude;
          double longitude = locationTask.longitude;
          tmpMapController.centerOn(new MapController.MapPosition(latitude, longitude));
          break;
        }
        break;
    }
  }

  /**
   * Argument order is target, argument, kind, and the pairing must match the casts in run or it
   * throws ClassCastException.
   */
  public ActionRunnable(Object target, Object argument, int kind) {
    this.kind = kind;

    this.target = target;
    this.argument = argument;
  }
}
