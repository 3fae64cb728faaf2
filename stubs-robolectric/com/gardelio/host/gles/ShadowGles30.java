// The OpenGL ES 3.0 stand-in for Robolectric, which has no GL: glGenVertexArrays hands out new
// vertex array names (Robolectric's own GLES20 shadow does the same for shaders and textures).
package com.gardelio.host.gles;

import android.opengl.GLES30;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES30.class)
public class ShadowGles30 {
    private static int vertexArrayCount;

    @Implementation
    protected static void glGenVertexArrays(int n, int[] arrays, int offset) {
        for (int i = 0; i < n; i++) {
            arrays[offset + i] = ++vertexArrayCount;
        }
    }
}
