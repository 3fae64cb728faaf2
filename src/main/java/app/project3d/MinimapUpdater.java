/*
 * Callback that refreshes the 3D minimap of BrasaRo3dFragment from each Captured3DData update.
 * Each non-null part of the data (depth parameters, camera data, accuracy list) becomes a task
 * queued onto the minimap GLSurfaceView, so the work runs on that view's render thread rather than
 * on the caller's. A final surface task is always queued after the others, and the progress
 * overlay is then hidden.
 */
package app.project3d;

import android.opengl.GLSurfaceView;

import app.actions.ActionRunnable;
import app.capture.CamerasData;
import app.capture.Captured3DData;
import app.depth.DepthPointsParameters;
import gl.SurfaceRunnable;
import app.task.SwitchTask;
import app.lists.ListUpdater;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import report.ReportAccuracyData;
import checks.Preconditions2;
import kotlin.Unit;
import java.util.List;

public final class MinimapUpdater extends Lambda implements Function1 {
  public final BrasaRo3dFragment fragment;

  @Override
  public Object invoke(Object o) {
    Captured3DData captured3DData = (Captured3DData) o;
    BrasaRo3dFragment fragment = this.fragment;
    // All view and GL work is skipped unless the fragment reports its view as attached; Unit is
    // returned either way.
    if (fragment.isViewAttached) {
      DepthPointsParameters parameters = captured3DData.depthPointParameters;
      if (parameters != null) {
        GLSurfaceView gLSurfaceView = fragment.getBinding().surfaceviewBrasaRo3dMinimap;
        Preconditions2.checkExpression(gLSurfaceView,
            "binding.surfaceviewBrasaRo3dMinimap");
        gLSurfaceView.queueEvent(new SwitchTask(gLSurfaceView, parameters, fragment, 1));
      }
      CamerasData camerasData = captured3DData.camerasData;
      if (camerasData != null) {
        GLSurfaceView gLSurfaceView2 = this.fragment.getBinding().surfaceviewBrasaRo3dMinimap;
        Preconditions2.checkExpression(gLSurfaceView2,
            "binding.surfaceviewBrasaRo3dMinimap");
        gLSurfaceView2.queueEvent(new ListUpdater(camerasData, gLSurfaceView2, 2));
      }
      List<ReportAccuracyData> list = captured3DData.accuracyData;
      if (list != null) {
        GLSurfaceView gLSurfaceView3 = this.fragment.getBinding().surfaceviewBrasaRo3dMinimap;
        Preconditions2.checkExpression(gLSurfaceView3,
            "binding.surfaceviewBrasaRo3dMinimap");
        gLSurfaceView3.queueEvent(new ActionRunnable(gLSurfaceView3, list, 1));
        // 0 is View.VISIBLE: the legend and label appear only once accuracy data has arrived, and
        // nothing here hides them again on later updates.
        this.fragment.getBinding().accuracyLegend.setVisibility(0);
        this.fragment.getBinding().accuracyLabel.setVisibility(0);
      }
      BrasaRo3dFragment dest = this.fragment;
      GLSurfaceView gLSurfaceView4 = dest.getBinding().surfaceviewBrasaRo3dMinimap;
      Preconditions2.checkExpression(gLSurfaceView4,
          "binding.surfaceviewBrasaRo3dMinimap");
      // Queued after the data tasks, and the GL thread runs queued events in order, so this task
      // sees their results.
      gLSurfaceView4.queueEvent(new SurfaceRunnable(gLSurfaceView4, dest,3));
      // 4 is View.INVISIBLE; the overlay that ProgressListener shows is hidden once every task has
      // been queued.
      this.fragment.getBinding().progressLayout.setVisibility(4);
    }
    return Unit.INSTANCE;
  }

  public MinimapUpdater(BrasaRo3dFragment fragment) {
    super(1);
    this.fragment = fragment;
  }
}
