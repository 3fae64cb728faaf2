package app.csv;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import logging.Logger2;

/**
 * Opens the picked point file for reading. inputStream stays null when the file cannot be opened;
 * the caller reads and closes it.
 */
public final class ImportedPointsReader {

    public final Uri uri;
    public InputStream inputStream;

    public ImportedPointsReader(Context context, Uri uri) {
        this.uri = uri;
        try {
            this.inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException | SecurityException e) {
            Logger2.logger.logError(e);
            this.inputStream = null;
        }
    }

    /**
     * -1 when the value is written with a leading minus, else 1.
     */
    public int getSign(String value) {
        return value.trim().startsWith("-") ? -1 : 1;
    }

    /**
     * The value without its leading sign, ready for parsing; getSign gives the sign.
     */
    public String removeSign(String value) {
        String trimmed = value.trim();
        if (trimmed.startsWith("-") || trimmed.startsWith("+")) {
            return trimmed.substring(1);
        }
        return trimmed;
    }
}
