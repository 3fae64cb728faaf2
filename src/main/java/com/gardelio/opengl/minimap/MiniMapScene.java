package com.gardelio.opengl.minimap;

import cameras.CameraLayer;

/**
 * The layers the older detailed screen draws over the minimap's point cloud. Only the camera
 * layer is asked for; nothing builds a scene yet, so MiniMap.scene stays null and the screen skips
 * its cameras.
 */
public final class MiniMapScene {
    public CameraLayer cameraLayer;
}
