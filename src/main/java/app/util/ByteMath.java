package app.util;

import android.app.AlertDialog;
import android.view.Window;

import util.WindowUtils;

/**
 * Small helpers: hash folding for byte fields, string joining and the confirmation dialog show
 * sequence shared by several screens.
 */
public final class ByteMath {

    private ByteMath() {
    }

    /**
     * One step of a hash fold: (hash + Byte.hashCode(value)) * multiplier.
     */
    public static int hashByte(byte value, int hash, int multiplier) {
        return (hash + Byte.hashCode(value)) * multiplier;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatThree(String first, String second, String third) {
        return concat(first, second, third);
    }

    /**
     * Error text of a failed request: title, description and the HTTP message, in that order.
     */
    public static String formatError(String title, String description, String message) {
        return title + description + message;
    }

    /**
     * Sets the background, holds the window flags while the dialog is shown and made full screen,
     * then clears clearedFlags.
     */
    public static void showDialog(AlertDialog dialog, int backgroundRes, int flags, int mask, boolean fullscreen, int clearedFlags) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(backgroundRes);
        window.setFlags(flags, mask);
        dialog.show();
        WindowUtils.applyFullscreen(window.getDecorView(), fullscreen);
        window.clearFlags(clearedFlags);
    }

    public static void showWithBackground(AlertDialog dialog, int backgroundRes, int flags, int mask, boolean fullscreen, int clearedFlags) {
        showDialog(dialog, backgroundRes, flags, mask, fullscreen, clearedFlags);
    }
}
