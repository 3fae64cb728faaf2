/*
 * A raw-typed comparator shared through one static instance, which selectCameraConfig uses so that
 * get(0) is the widest CPU image. Swapping the arguments to Integer.compare gives the descending
 * order.
 */
package app.tracking2;

import com.google.ar.core.CameraConfig;

import java.util.Comparator;

public final class CameraConfigWidthComparator implements Comparator {
    public static final CameraConfigWidthComparator widthComparator = new CameraConfigWidthComparator();

    // Orders camera configs by CPU image width, widest first
    @Override
    public final int compare(Object obj, Object obj2) {
        return Integer.compare(((CameraConfig) obj2).getImageSize().getWidth(), ((CameraConfig) obj).getImageSize().getWidth());
    }
}
