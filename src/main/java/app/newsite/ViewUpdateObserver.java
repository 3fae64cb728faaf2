/*
 * One LiveData observer shared by three screens and chosen by kind. Kind 0 shows a NewSiteDialog
 * name error, kind 1 passes text to an UploadDialog task, and any other value updates a
 * VidocConnectionFragment mountpoint row. target must have the type that kind expects, or the cast
 * throws ClassCastException. The mountpoint branch also saves the selection, the current
 * ConnectionManager position and the known mountpoint names to AppPreferences, then closes the
 * sites dialog.
 */
package app.newsite;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import app.calibration.VidocConnectionFragment;
import app.gnss2.ConnectionManager;
import app.misc.TaskRunnable;
import app.prefs.AppPreferences;
import app.ui.actions.UploadDialog;

import com.gardelio.R;

import ntrip.Mountpoint;

import java.util.List;
import android.view.View;

public final class ViewUpdateObserver implements Observer<Object> {
   public final int kind;
   public final Object target;

   public ViewUpdateObserver(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onChanged(Object value) {
      switch (this.kind) {
         case 0: {
            NewSiteDialog dialog = (NewSiteDialog) this.target;
            // A null message clears the error text, and the view model sends null for a valid
            // name.
            String message = (String) value;
            // LiveData calls observers on the main thread, so runOnUiThread runs the task right
            // away.
            // Shows the name error under the site name input.
            dialog.activity.runOnUiThread(() -> dialog.errorText.setText(message));
            return;
         }
         case 1: {
            UploadDialog uploadDialog = (UploadDialog) this.target;
            String titleText = (String) value;
            uploadDialog.activity.runOnUiThread(new TaskRunnable(uploadDialog, titleText, 8));
            return;
         }
         default: {
            VidocConnectionFragment f = (VidocConnectionFragment) this.target;
            String selection = (String) value;
            // Null and empty both count as no selection and show the validate title instead of the
            // mountpoint name.
            boolean isSelectionValid = selection != null && !selection.isEmpty();
            f.mountpointTitle.setText(isSelectionValid ? f.viewModel.mountPointNameLive.getValue()
                  : f.context.getString(R.string.rtk_ntrip_mountpoint_ntrip_validate_title));
            // The subtitle stays in the layout either way.
            f.mountpointSubtitle.setVisibility(isSelectionValid ? View.INVISIBLE : View.VISIBLE);
            ImageView check = f.mountpointCheck;
            Context context = f.context;
            int color = isSelectionValid ? R.color.blur_green_end : R.color.colorGrayDisable;
            check.setColorFilter(ContextCompat.getColor(context, color));
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) f.mountpointTitle.getLayoutParams();
            // The title is centred at 0.5 when a mountpoint is chosen and raised to 0.3 while the
            // subtitle is shown.
            params.verticalBias = isSelectionValid ? 0.5F : 0.3F;
            f.mountpointTitle.setLayoutParams(params);
            if (isSelectionValid) {
               Context prefsContext = f.context;
               AppPreferences prefs = AppPreferences.INSTANCE;
               ConnectionManager manager = ConnectionManager.instance;
               // The position stored with the mountpoint is ConnectionManager's position at the
               // time of selection.
               double lat = manager.latitude;
               double lon = manager.longitude;
               prefs.setStringPref(prefs.ntripMountpoint, selection, prefsContext);
               prefs.setDoublePref(prefs.ntripMountpointLat, lat, prefsContext);
               prefs.setDoublePref(prefs.ntripMountpointLon, lon, prefsContext);
               List<Mountpoint> resultList = manager.mountPoints;
               if (resultList != null && resultList.size() != 0) {
                  // Store the mountpoint names as a ';'-separated list
                  StringBuilder builder = new StringBuilder();
                  for (Mountpoint mountpoint : resultList) {
                     builder.append(mountpoint.name);
                     builder.append(";");
                  }
                  String joined = builder.toString();
                  // Drops the trailing ';', so names A and B build "A;B;" and store "A;B". The
                  // size check stops this from running on an empty string, where length() - 1
                  // would be -1.
                  String names = joined.substring(0, joined.length() - 1);
                  prefs.setStringPref(prefs.ntripMountpointList, names, prefsContext);
               }

               Dialog sitesDialog = f.sitesDialog;
               // The sites dialog is closed only after a valid selection, and only if it is still
               // showing.
               if (sitesDialog != null && sitesDialog.isShowing()) {
                  f.sitesDialog.dismiss();
               }
            }
            return;
         }
      }
   }
}
