/*
 * Runs one of eight UI or background actions chosen by kind, casting target to the type that
 * action needs. Kind 0 writes the app profile for a context, and kind 1 starts a single still
 * capture. Kind 2 locks the main screen and releases the AR controller. Kinds 3 and 6 show
 * dialogs, kind 4 re-enables a switch and kind 5 dismisses a dialog. Any other kind restores a
 * view's opacity.
 */
package app.background;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.GCPImagesActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.views.GcpEditGlobalPoint;

import android.app.AlertDialog;

import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;

import app.actions.ResultCallback;

import app.dialog2.SignupEmailConfirmationDialog;

import app.dialogs.ProjectBottomSheet;

import app.dialog2.DismissOnClickListener;

import app.gcp3.SiteCalculationAdapter;

import logging.Logger2;

/**
 * Trivial action task
 */
public final class ViewActionTask implements Runnable {

    /**
     * Branch selector for run, where values above 6 or below 0 fall to the default branch.
     */
    public final int kind;
    public final Object target;

    public ViewActionTask(Object target, int typeCode) {

        kind = typeCode;
        this.target = target;
    }

    @Override
    public final void run() {

        switch (kind) {
            // writeProfile(Context) runs its work on this task's thread.
            case 0 -> androidx.profileinstaller.ProfileInstaller.writeProfile(
                    (Context) target);

            case 1 -> {

                GCPImagesActivity target = (GCPImagesActivity) this.target;

                // The in-progress flag stops a second capture while one is pending, and both flags
                // and the disabled controls are set before the request is sent.
                if (!target.captureInProgress) {

                    target.showProgress(true);
                    target.captureInProgress = true;
                    target.captureRequested = true;

                    target.setControlsEnabled(false);

                    // Routes the captured frame to the image reader's surface.
                    target.previewRequestBuilder.addTarget(target.imageReader.getSurface());

                    try {
                        if (target.captureSession != null) {
                            target.captureSession.capture(
                                    target.previewRequestBuilder.build(),
                                    target.captureCallback,
                                    target.backgroundHandler);
                        }
                    } catch (CameraAccessException e) {
                        // A failed capture rolls back the flags, controls and progress indicator
                        // set above, so another capture can start.
                        Logger2.tree.error(e.toString());
                        target.captureRequested = false;
                        target.captureInProgress = false;
                        target.setControlsEnabled(true);
                        target.showProgress(false);
                    }
                }
            }

            case 2 -> {

                MainActivity target = (MainActivity) this.target;

                // restoreMainState brings these back when the screen is idle again
                target.progressBar.setVisibility(View.VISIBLE);
                target.hideSettings();
                target.toolsLayout.setVisibility(View.INVISIBLE);
                target.arController.session.locked = true;
                target.miniMap.setEnabled(false);
                // A ResultCallback with code 4 receives the outcome of releasing the AR
                // controller.
                target.arController.release(new ResultCallback(target, 4));
            }

            case 3 -> {

                ProjectsActivity target = (ProjectsActivity) this.target;

                // The progress dialog is closed before the non-cancelable email confirmation
                // dialog is shown.
                target.progressDialog.dismiss();
                SignupEmailConfirmationDialog emailConfirmationDialog = new SignupEmailConfirmationDialog(target);
                emailConfirmationDialog
                        .getWindow()
                        .setBackgroundDrawable(new ColorDrawable(
                                target.getResources().getColor(R.color.transparent)));

                emailConfirmationDialog.setCancelable(false);
                emailConfirmationDialog.setCanceledOnTouchOutside(false);
                emailConfirmationDialog.show();
            }

            case 4 -> {

                SiteCalculationAdapter.SiteCalculationViewHolder target =
                        (SiteCalculationAdapter.SiteCalculationViewHolder) this.target;

                target.considerSwitch.setEnabled(true);
            }

            // Accepts any DialogInterface, so this kind works for every dialog type.
            case 5 -> ((DialogInterface) target).dismiss();

            case 6 -> {
                ProjectBottomSheet target = (ProjectBottomSheet) this.target;

                // The loading dialog is closed first, and then a non-cancelable alert explains the
                // missing organization permission and offers a single close button.
                target.loadingDialog.dismiss();
                Context context = target.context;
                DismissOnClickListener listener = DismissOnClickListener.INSTANCE;
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                builder.setTitle(context.getString(
                        R.string.project_upload_error_organization_permissions_title));
                builder.setMessage(context.getString(
                        R.string.project_upload_error_organization_permissions));
                builder.setPositiveButton(R.string.general_close, listener);
                builder.setCancelable(false);
                builder.show();

                // The failed export is also reported to analytics as an unauthorized role at the
                // capture-finished stage.
                target.reportExportEvent(
                        ResultStatus.UNAUTHORIZED_ROLE, AnalyticsStatusMapper.ProcessingStatus.CAPTURE_FINISHED);
            }

            // An alpha of 1 makes the measure layout fully opaque again.
            default -> ((GcpEditGlobalPoint) target).measureLayout.setAlpha(1f);
        }
    }
}
