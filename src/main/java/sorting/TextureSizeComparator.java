package sorting;

import android.util.Size;

import com.google.ar.core.CameraConfig;

import java.util.Comparator;

/**
 * Orders camera configs by GPU texture size, biggest first: by pixel count, then by width.
 * Stateless, so one shared instance serves every sort.
 */
public final class TextureSizeComparator implements Comparator<CameraConfig> {
    public static final TextureSizeComparator byTextureSize = new TextureSizeComparator();

    @Override
    public int compare(CameraConfig a, CameraConfig b) {
        Size sizeA = a.getTextureSize();
        Size sizeB = b.getTextureSize();
        // b before a gives descending order.
        int byArea = Long.compare((long) sizeB.getWidth() * sizeB.getHeight(), (long) sizeA.getWidth() * sizeA.getHeight());
        return byArea != 0 ? byArea : Integer.compare(sizeB.getWidth(), sizeA.getWidth());
    }
}
