package com.gardelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.download.PhotoDownloader;
import app.prefs.AppPreferences;

import cloud.stub.CloudStub;

import com.gardelio.activities.ProjectsActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The demo project held by the cloud replacement, and the project list that downloads it. */
public final class LaidDemo {
    public static final int ID = 1066298;
    public static final String NAME = "Demo quarry";

    private LaidDemo() {
    }

    /** The demo's metadata file with the given extra fields (each a leading comma). */
    public static byte[] metadata(String extra) {
        return ("{\"name\":\"" + NAME + "\",\"id\":\"d3m0\",\"cloudId\":" + ID + ",\"processingState\":\"DONE\","
                + "\"remoteImagesCount\":1,\"dateCreated\":818418030.0,\"locationInformation\":{\"source\":\"GPS\"}"
                + extra + "}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Lets the cloud hold the demo the list asks for (its id, and the share token the app's downloader
     * starts with) with its metadata; returns the cloud's project.
     */
    public static org.json.JSONObject hold(CloudStub cloud, Context context, byte[] metadata) {
        org.json.JSONObject demo = cloud.addDemoProject(ID, new PhotoDownloader(ID, context).shareToken, NAME);
        cloud.putFile(ID, "projectMetadata.json", metadata);
        return demo;
    }

    /** Random bytes standing for a photo. */
    public static byte[] image(int seed) {
        byte[] image = new byte[70_000];
        new java.util.Random(seed).nextBytes(image);
        return image;
    }

    /**
     * Starts the project list and lets it download the demo's metadata and first image. The cloud
     * answers once the list has loaded its folders (its delayed reload), as on a slow network, so
     * the run does not hang on which comes first.
     */
    public static ProjectsActivity downloadByList(Context context, CloudStub cloud) throws InterruptedException {
        ProjectsActivity activity;
        synchronized (cloud) {
            activity = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        AppPreferences prefs = AppPreferences.INSTANCE;
        long end = System.currentTimeMillis() + 20_000;
        while (!(prefs.getBooleanPref(prefs.demoProjectMetadataDownloaded, context)
                && prefs.getBooleanPref(prefs.demoProjectImage1Downloaded, context)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }
}
