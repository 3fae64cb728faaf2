package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.exceptions.Exceptions;

/**
 * Static helpers: immersive (hidden system bars) mode for activity, dialog and dialog fragment
 * windows, and file copy, rename and delete helpers. The callers name the same immersive step in
 * many ways; all of those names run setImmersive.
 */
public final class WindowUtils {

    /** Full screen, hidden navigation, bars come back only briefly on a swipe. */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private WindowUtils() {
    }

    // ---- immersive mode on a window's decor view ----

    /**
     * With immersive true the status and navigation bars are hidden on the view's window; with
     * false they are shown again.
     */
    public static void setImmersive(View decorView, boolean immersive) {
        if (decorView == null) {
            return;
        }
        decorView.setSystemUiVisibility(immersive ? IMMERSIVE_FLAGS : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void setImmersiveMode(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void applyImmersiveMode(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void hideSystemUi(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void setFullscreen(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void applyFullScreen(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void applyFullscreen(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void applyWindowInsets(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void applyWindowStyle(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void setEdgeToEdge(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void setLightStatusBar(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void applyDecorStyle(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void setViewTreeFlag(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    public static void setSystemUiFlags(View decorView, boolean immersive) {
        setImmersive(decorView, immersive);
    }

    // ---- the same for an activity window, e.g. again after a dialog was shown over it ----

    public static void setImmersiveMode(Activity activity) {
        setImmersive(activity.getWindow().getDecorView(), true);
    }

    public static void hideSystemUi(Activity activity) {
        setImmersiveMode(activity);
    }

    public static void hideSystemBars(Activity activity) {
        setImmersiveMode(activity);
    }

    public static void refreshInsets(Activity activity) {
        setImmersiveMode(activity);
    }

    public static void updateWindow(Activity activity) {
        setImmersiveMode(activity);
    }

    /** Shows the soft keyboard for the focused view of the activity, keeping the bars hidden. */
    public static void showActivityKeyboard(Activity activity) {
        setImmersiveMode(activity);
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    // ---- the same for a dialog window ----

    public static void applyFullscreen(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            setImmersive(window.getDecorView(), true);
        }
    }

    public static void applyDialogStyle(Dialog dialog) {
        applyFullscreen(dialog);
    }

    public static void applyDialogWindow(Dialog dialog) {
        applyFullscreen(dialog);
    }

    /** Opens the soft keyboard with the dialog, keeping the bars hidden. */
    public static void showDialogKeyboard(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            setImmersive(window.getDecorView(), true);
        }
    }

    // ---- the same for a dialog fragment ----

    public static void configure(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        if (dialog != null) {
            applyFullscreen(dialog);
        }
    }

    public static void setup(DialogFragment fragment) {
        configure(fragment);
    }

    /** A bottom sheet opens fully expanded, since in landscape the peek height hides most of it. */
    public static void applyDialogLayout(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        if (dialog instanceof BottomSheetDialog) {
            ((BottomSheetDialog) dialog).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        configure(fragment);
    }

    // ---- files ----

    /**
     * Renames file to newName in the same folder and returns the renamed file, or file itself when
     * the rename fails.
     */
    public static File renameFile(File file, String newName) {
        File renamed = new File(file.getParentFile(), newName);
        return file.renameTo(renamed) ? renamed : file;
    }

    public static File prepareFolder(File folder, String newName) {
        return renameFile(folder, newName);
    }

    /** Copies everything in source into target, creating target and its sub-folders as needed. */
    public static void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("Cannot create directory " + target.getAbsolutePath());
            }
            String[] children = source.list();
            if (children == null) {
                throw new IOException("Cannot list directory " + source.getAbsolutePath());
            }
            for (String child : children) {
                copyDirectory(new File(source, child), new File(target, child));
            }
        } else {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        }
    }

    public static void copyContents(File source, File target) throws IOException {
        copyDirectory(source, target);
    }

    /** Deletes the folder with all it holds; a missing folder is left alone. */
    public static void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        dir.delete();
    }

    /** Writes the file to the document picked by the user, whose uri is the data of the result. */
    public static void copyUriToFile(File file, Intent data, Context context) throws IOException {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            throw new IOException("No destination uri");
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("Cannot open " + uri);
            }
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // ---- errors ----

    /** Rethrows errors that must not be caught (as RxJava does); other throwables return. */
    public static void throwIfFatal(Throwable t) {
        Exceptions.throwIfFatal(t);
    }
}
