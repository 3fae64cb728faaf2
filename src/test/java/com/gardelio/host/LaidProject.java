package com.gardelio.host;

import android.content.Context;

import app.storage2.ProjectFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A project folder laid on disk as the capture's save leaves it, for the project screens' tests. */
public final class LaidProject {
    private LaidProject() {
    }

    /** The files the capture's save leaves: metadata, finalised session log, images. */
    public static File lay(Context context, String folder, String name) throws IOException {
        File dir = ProjectFiles.getProjectDir(context, folder);
        if (!dir.mkdirs()) {
            throw new IOException("could not create " + dir);
        }
        write(new File(dir, "projectMetadata.json"), "{\"name\":\"" + name + "\",\"id\":\"7c1e\",\"cloudId\":-1,"
                + "\"processingState\":\"UNKNOWN\",\"remoteImagesCount\":0,\"dateCreated\":818418030.0,"
                + "\"locationInformation\":{\"source\":\"GPS\"},\"initial_image_count\":2}");
        write(new File(dir, "catchLog.ndjson"), "{\"projectSaveFinalised\":{\"time\":\"2026-12-01T10:21:00Z\"}}\n");
        write(new File(dir, "Image_000001.jpg"), "jpg1");
        write(new File(dir, "Image_000002.jpg"), "jpg2");
        return dir;
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
