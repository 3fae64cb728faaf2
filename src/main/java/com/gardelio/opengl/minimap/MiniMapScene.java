package com.gardelio.opengl.minimap;

import cameras.CameraLayer;

// Written for DetailedProjectsActivity, its only caller; the class it stood for is not in the tree.
/**
 * The layers the older detailed screen draws over the minimap's point cloud. Only the camera
 * layer is asked for; nothing builds a scene yet, so MiniMap.scene stays null and the screen skips
 * its cameras.
 */
public final class MiniMapScene {
    public CameraLayer cameraLayer;
}
