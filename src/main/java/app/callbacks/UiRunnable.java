package app.callbacks;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.DialogCancelListener;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

import app.callbacks2.ActivityCallback;
import app.camera.OrbitCamera;
import app.capture.Captured3DData;
import app.dialog2.LicenseRequiredDialog;
import app.dialog.MeasurementErrorDialog;
import app.project3d.BrasaRo3dFragment;
import report.ReportCamerasData;
import report.ReportData;
import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportViewModel;
import app.task.BackgroundTask;
import app.ui.actions.UploadDialog;

/**
 * Multi-purpose runnable that performs one of several UI actions.
 *
 * <p>{@link #kind} selects the branch. Captured references are stored in {@link #target} and
 * {@link #argument}.
 */
public final class UiRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public UiRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                final var activity = (GCPMeasurementActivity) target;
                final var errorType = (MeasurementErrorDialog.ErrorType) argument;

                final var dialog = new MeasurementErrorDialog(activity, errorType);
                dialog.setCancelable(false);
                dialog.setOnCancelListener(new DialogCancelListener(activity));
                // The dialog is only shown while the activity is neither destroyed nor finishing.
                // It is not cancelable, so its cancel listener only runs if something cancels it
                // explicitly.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    dialog.show();
                }
                break;
            }
            case 1: {
                final var minimapSurfaceView = (MiniMap) target;
                final var brasaRo3dFragment = (BrasaRo3dFragment) argument;

                // The pivot and the orbit camera's view size both come from the current view size.
                // Each renderer lookup is checked for null separately.
                final float width = minimapSurfaceView.getWidth();
                final float height = minimapSurfaceView.getHeight();
                minimapSurfaceView.setPivot(width, height);

                final MiniMapRenderer renderer = minimapSurfaceView.getRenderer();
                if (renderer != null) {
                    final OrbitCamera orbitCamera = renderer.orbitCamera;
                    if (orbitCamera != null) {
                        orbitCamera.viewWidth = width;
                        orbitCamera.viewHeight = height;
                    }
                }
                MiniMapRenderer renderer2 = minimapSurfaceView.getRenderer();
                if (renderer2 != null) {
                    renderer2.pendingReset = true;
                }
                // The fragment is marked attached before loadedContent is set again with its
                // current value. This only happens when the value is non-null.
                brasaRo3dFragment.isViewAttached = true;
                Captured3DData loadedContent = brasaRo3dFragment.getViewModel().loadedContent.getValue();
                if (loadedContent != null) {
                    brasaRo3dFragment.getViewModel().loadedContent.postValue(loadedContent);
                }
                break;
            }
            case 2: {
                ReportDialog reportDialog = (ReportDialog) target;
                ReportData reportData = ((ReportData) argument);
                // The report data is queued on the minimap rather than handled on this thread.
                // Its render thread takes the report's view mode.
                reportDialog.miniMap.queueEvent(() -> reportDialog.miniMap.setMinimapManipulationView(MiniMap.DisplayMode.REPORT));
                return;
            }
            case 3: {
                ReportViewModel viewModel = (ReportViewModel) target;
                ReportCamerasData failure = ((ReportCamerasData) argument);
                // The error event is set first. BackgroundTask with kind 5 then runs 50 ms later
                // on this thread's looper.
                viewModel.camerasEvent.setValue(failure);

                new Handler().postDelayed(new BackgroundTask(viewModel, 5), 50L);
                break;
            }
            case 4: {
                UploadDialog fragment = (UploadDialog) target;
                // Unboxing means a null argument throws here. The dialog appears only when the
                // fragment is initialized and the flag is true.
                final boolean isLicensed = ((boolean) argument);

                if (fragment.initialized && isLicensed) {
                    new LicenseRequiredDialog(fragment.activity, LicenseRequiredDialog.LicenseDialogType.UPLOAD).show();
                }
                return;
            }
            // The other kind (nothing in the tree posts it) opened the GPS source popup of the
            // IxtaNix screen: overlay alpha 1, popup type RTK_MOCK when the host mocks RTK else
            // GPS, anchored to the clicked view, answering through ActivityCallback kind 11. It
            // waits for IxtaNixFragment and app.gcp.ui.GpsSourcePopup, which are not in the tree.
            default:
                break;

        }
    }

}
