package app.dialog4;

import android.content.Context;
import android.content.res.ColorStateList;

import com.gardelio.R;

/**
 * Tint lists for a Switch: the accent colour when checked, grey when not. The track uses the same
 * colours at half opacity.
 */
public final class SwitchTintColors {
    public final ColorStateList thumbTint;
    public final ColorStateList trackTint;

    public SwitchTintColors(Context context) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int checked = context.getColor(R.color.colorAccent);
        int unchecked = context.getColor(R.color.colorGray);
        this.thumbTint = new ColorStateList(states, new int[]{checked, unchecked});
        this.trackTint = new ColorStateList(states, new int[]{halfAlpha(checked), halfAlpha(unchecked)});
    }

    private static int halfAlpha(int color) {
        return (color & 0x00FFFFFF) | ((((color >>> 24) & 0xFF) / 2) << 24);
    }
}
