/*
 * One View.OnTouchListener whose behaviour is chosen by kind. Kind 0 drives a MiniMap and its
 * renderer's OrbitCamera; any other kind only returns a DisableUIOverlay's disableUI flag. For the
 * MiniMap, a DOWN may record lastTapTime, and later MOVE and UP events compare their time with it
 * against a 150 ms window. That comparison decides between MiniMap manipulation and orbiting the
 * camera, which receives synthesized DOWN and UP pointer events.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.camera.OrbitCamera;
import checks.Preconditions2;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;
import com.gardelio.views.DisableUIOverlay;

public final class SwitchTouchListener implements View.OnTouchListener {
    /**
     * Selects the branch in onTouch and must match the runtime type of target, or the cast there
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public SwitchTouchListener(View view, int i) {
        this.kind = i;
        this.target = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                MiniMap miniMap = (MiniMap) this.target;
                MiniMap.PendingAction pendingAction = miniMap.pendingAction;
                // The pending action runs on every touch event, before the event itself is
                // handled.
                if (pendingAction != null) pendingAction.run();
                MiniMapRenderer miniMapRenderer = miniMap.renderer;
                if (miniMapRenderer != null) {
                    // The camera is created on the first touch, seeded from the renderer's pivot
                    // and origin; every later camera call depends on it existing.
                    if (miniMapRenderer.orbitCamera == null) {
                        miniMapRenderer.orbitCamera = new OrbitCamera();
                        miniMapRenderer.orbitCamera.init(miniMapRenderer.pivotX, miniMapRenderer.pivotY, miniMapRenderer.origin);
                    }
                    int action = motionEvent.getAction();
                    // Other actions than down, up and move do nothing here but are still consumed.
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action != MotionEvent.ACTION_UP) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                // A move within 150 ms of the recorded tap, outside DETAILED_VIEW
                                // and REPORT, goes to the MiniMap only in MANIPULATION_MODE and
                                // skips the camera. Here 150 ms itself counts, so a tap at 1000
                                // and a move at 1150 stay in this branch.
                                if (miniMap.lastTapTime != -1 && motionEvent.getEventTime() - miniMap.lastTapTime <= 150L) {
                                    MiniMap.DisplayMode displayMode = miniMap.displayMode;
                                    if (displayMode != MiniMap.DisplayMode.DETAILED_VIEW && displayMode != MiniMap.DisplayMode.REPORT) {
                                        if (miniMap.renderer.getViewMode() == MiniMapRenderer.RendererMode.MANIPULATION_MODE) {
                                            miniMap.handleTouch(motionEvent);
                                        }
                                        return true;
                                    }
                                }
                                // A later move resets manipulation and restarts the camera gesture
                                // with a fresh DOWN before the MiniMap also handles the move.
                                if (miniMap.lastTapTime != -1) {
                                    miniMap.resetManipulation();
                                    miniMap.renderer.orbitCamera.onTouch(miniMap.createPointerEvent(motionEvent, MotionEvent.ACTION_DOWN, motionEvent.getActionIndex()));
                                }
                                miniMap.handleTouch(motionEvent);
                            }
                        } else {
                            if (miniMap.lastTapTime != -1) {
                                // A release strictly under 150 ms after the tap asks the listener
                                // to exit manipulation mode; at 150 ms or later, manipulation is
                                // reset instead.
                                if (motionEvent.getEventTime() - miniMap.lastTapTime < 150L) {
                                    miniMap.cameraModeListener.onCameraModeChanged(MiniMapRenderer.RendererMode.EXIT_MANIPULATION_MODE);
                                } else {
                                    miniMap.resetManipulation();
                                }
                            }
                            // In the UP branch the camera receives an UP whichever path ran, so
                            // its gesture ends.
                            miniMap.renderer.orbitCamera.onTouch(miniMap.createPointerEvent(motionEvent, MotionEvent.ACTION_UP, motionEvent.getActionIndex()));
                        }
                    } else {
                        // The view mode is queried again here; the result is not used.
                        if (miniMap.renderer.getViewMode() != MiniMapRenderer.RendererMode.TOP_VIEW_MODE) {
                            miniMap.renderer.getViewMode();
                        }
                        MiniMap.DisplayMode displayMode2;
                        // A tap is recorded only when the map is not extended and is in neither
                        // DETAILED_VIEW nor REPORT; otherwise manipulation is reset and
                        // lastTapTime keeps its previous value.
                        if (!miniMap.extended && (displayMode2 = miniMap.displayMode) != MiniMap.DisplayMode.DETAILED_VIEW
                                && displayMode2 != MiniMap.DisplayMode.REPORT) {
                            miniMap.lastTapTime = motionEvent.getEventTime();
                        } else {
                            miniMap.resetManipulation();
                        }
                        // The camera receives a DOWN in both cases.
                        miniMap.renderer.orbitCamera.onTouch(miniMap.createPointerEvent(motionEvent, MotionEvent.ACTION_DOWN, motionEvent.getActionIndex()));
                    }
                }
                // Every kind-0 event returns true, even with no renderer, so it is never passed
                // on.
                return true;
            default:
                DisableUIOverlay disableUIOverlay = (DisableUIOverlay) this.target;
                int i = DisableUIOverlay.DEFAULT_VALUE;
                Preconditions2.checkParameterNotNull(disableUIOverlay, "this$0");
                // Touches are consumed here while disableUI is true and passed on while it is
                // false.
                return disableUIOverlay.disableUI;
        }
    }
}
