package app.tracking2;

import com.google.ar.core.CameraConfig;

import java.util.function.Predicate;

public final class CameraConfigAspectFilter implements Predicate {
    public static final CameraConfigAspectFilter sizeMismatchFilter = new CameraConfigAspectFilter();

    // Matches configs whose CPU image size differs from the GPU texture size in both dimensions
    @Override
    public final boolean test(Object obj) {
        CameraConfig cameraConfig = (CameraConfig) obj;
        // Configs matching in height or width return false and so survive removeIf; a
        // non-CameraConfig argument throws ClassCastException.
        return (cameraConfig.getImageSize().getHeight() == cameraConfig.getTextureSize().getHeight() || cameraConfig.getImageSize().getWidth() == cameraConfig.getTextureSize().getWidth()) ? false : true;
    }
}
