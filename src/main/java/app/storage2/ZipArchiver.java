package app.storage2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import logging.Logger2;

public class ZipArchiver {

    /**
     * Only checks that the archive opens. Entry contents are not read or verified.
     */
    public static boolean isValidZip(File file) {
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(file);
        } catch (IOException e) {
            return false;
        }
        try {
            zipFile.close();
        } catch (IOException ignored){}
        return true;
    }

    /**
     * Outputs to a {@link ZipOutputStream}
     */
    public ZipOutputStream zipStream;

    /**
     * openArchive, addToArchive and closeArchive share zipStream and must run in that order. If
     * the target cannot be opened, zipStream is left unchanged.
     */
    public void openArchive(String target) {
        try {
            FileOutputStream fos = new FileOutputStream(target);
            zipStream = new ZipOutputStream(new BufferedOutputStream(fos));
        } catch (FileNotFoundException e) {
            Logger2.INSTANCE.error(e);
        }
    }

    public boolean addToArchive(File sourcePath) {
        try {
            if (sourcePath.isDirectory()) {
                // Names are taken relative to the parent, so the directory's own name stays in
                // each entry. With the parent "/a/b", "/a/b/proj/x.jpg" becomes "/proj/x.jpg".
                addDirectory(zipStream, sourcePath, sourcePath.getParent().length());
            } else {
                writeEntry(zipStream, sourcePath, sourcePath.getName());
            }
        } catch (IOException e) {
            Logger2.INSTANCE.error(e);
        }
        return true;
    }

    public void closeArchive() {
        // The field is cleared only after a successful close.
        if (zipStream != null) {
            try {
                zipStream.close();
                zipStream = null;
            } catch (IOException e) {
                Logger2.INSTANCE.error(e);
            }
        }
    }

    /**
     * Zips a file, or a directory recursively, into the target archive.
     *
     * @return whether successful
     */
    public boolean zipTo(File sourcePath, String target) {
        // Uses its own local stream, so it does not touch the zipStream field.
        try {
            FileOutputStream fos = new FileOutputStream(target);
            ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(fos));
            if (sourcePath.isDirectory()) {
                addDirectory(zipStream, sourcePath, sourcePath.getParent().length());
            } else {
                writeEntry(zipStream, sourcePath, sourcePath.getName());
            }
            // close writes the central directory. Without it the archive is not readable.
            zipStream.close();
        } catch (IOException e) {
            Logger2.INSTANCE.error(e);
            return false;
        }
        return true;
    }

    public final void writeEntry(ZipOutputStream zipStream, File file, String name) throws IOException {
        final int BUFFER = 2048;
        byte data[] = new byte[BUFFER];
        String entryName = name;

        FileInputStream fis = new FileInputStream(file.getPath());
        BufferedInputStream origin = new BufferedInputStream(fis, BUFFER);
        ZipEntry entry = new ZipEntry(entryName);
        // Keeps the file's modification time in the archive.
        entry.setTime(file.lastModified()); // keep the file's modification time

        // No closeEntry call: the next putNextEntry or close finishes this entry.
        zipStream.putNextEntry(entry);
        int count;
        while ((count = origin.read(data, 0, BUFFER)) != -1) {
            zipStream.write(data, 0, count);
        }
        origin.close();
    }

    public final void addDirectory(ZipOutputStream zipStream, File sourcePath, int relativeLen
    ) throws IOException {
        // A directory with this name is skipped at any depth, and so is the source itself if it
        // has the name.
        if (sourcePath.getName().equals(".ProjectLogs"))
            return;
        for(File file : sourcePath.listFiles()) {
            // skip existing zip archives
            if (file.getName().endsWith(".zip"))
                continue;

            if (file.isDirectory()) {
                addDirectory(zipStream, file, relativeLen);
            } else {
                writeEntry(zipStream, file, file.getPath().substring(relativeLen));
            }
        }
    }

}
