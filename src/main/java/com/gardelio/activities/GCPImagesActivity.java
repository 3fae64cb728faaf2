package com.gardelio.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import androidx.exifinterface.media.ExifInterface;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity.GcpCreateSource;
import com.gardelio.location.LocationService;
import com.gardelio.views.buttons.capture.CaptureButton;
import com.gardelio.views.buttons.capture.RoundButton;
import com.gardelio.views.gcp.AutoFitTextureView;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import analytics.GcpEditParameters;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.binding.CapturePanelBinding;
import app.callbacks.ActionClickListener;
import app.callbacks.ButtonClickListener;
import app.callbacks.DispatchRunnable;
import app.callbacks.GcpUploadCallback;
import app.callbacks.ImageCaptureCancelCallback;
import app.callbacks.ImageSaveListener;
import app.callbacks.LocationBroadcastReceiver;
import app.callbacks.LocationServiceConnection;
import app.callbacks.RtkLocationObserver;
import app.exif.ExifWriter;
import app.gcp.ui.DiscardImagesDialog;
import app.gcp3.GcpImagesAdapter;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.gnss2.RtkLocation;
import app.misc.BaseActivity;
import cloud.lorvovel.LicenseManager;
import io.reactivex.disposables.Disposable;
import logging.Logger2;
import util.WindowUtils;

/**
 * Takes reference photos of one ground-control point with the back camera. The photos are kept in
 * the point's image folder, listed at the bottom, and geotagged with the latest RTK fix, or else
 * the latest location of the location service. Deleting a photo only marks it; marked photos are
 * deleted, and the rest renumbered, when the user confirms (ActionClickListener).
 */
public class GCPImagesActivity extends BaseActivity implements GcpImagesAdapter.OnImageActionListener {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * Name of the image with the given indicator, e.g. ("GCP1", "2") gives "GCP1_2.jpg".
         * GcpFiles.renameImageFolder reads the indicator back as the text after the last
         * underscore.
         */
        public final String imageFileName(String baseName, String indicator) {
            return baseName + "_" + indicator + ".jpg";
        }
    }

    public CapturePanelBinding viewBinding;
    public GcpImagesAdapter adapter;
    public ProgressBar progressBar;

    /** The images shown, oldest first. */
    public final List<File> images = new ArrayList<>();
    /** The images taken in this session; the discard dialog deletes them. */
    public final ArrayList<File> capturedImages = new ArrayList<>();
    /** The images the user removed from the list; deleted when the user confirms. */
    public final ArrayList<File> imagesToDelete = new ArrayList<>();

    public String collectionName;
    public String gcpName;
    public GcpCreateSource createSource;
    public boolean editMode;

    public File imageDir;
    public String imageBaseName;
    public int imageIndex;
    public File currentImageFile;
    public Bitmap capturedBitmap;

    /** Set while a capture runs; a second tap on the capture button is ignored meanwhile. */
    public boolean captureInProgress;
    /** Set when a capture was requested, cleared by the reader listener when it saves a frame. */
    public boolean captureRequested;

    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder previewRequestBuilder;
    public ImageReader imageReader;
    public Size previewSize;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            Logger2.logger.warn("Reference images: capture failed " + failure.getReason());
            runOnUiThread(GCPImagesActivity.this::retryCapture);
        }
    };

    public LocationService locationService;
    public Location lastLocation;
    public boolean isServiceBound;
    public RtkLocation rtkLocation;
    public Disposable rtkDisposable;
    public LocationServiceConnection locationServiceConnection;
    public LocationBroadcastReceiver locationReceiver;

    public MixpanelEvents mixpanelEvents;
    public boolean resultReported;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcp_images);
        viewBinding = new CapturePanelBinding(
                (ConstraintLayout) findViewById(R.id.constraint_layout_gcp_images),
                (CaptureButton) findViewById(R.id.capturebutton_gcp_images),
                (ConstraintLayout) findViewById(R.id.constraint_layout_gcp_images_controls),
                (ImageView) findViewById(R.id.imageview_gcp_images_target),
                (ConstraintLayout) findViewById(R.id.constraint_layout_gcp_images_overlay),
                (RecyclerView) findViewById(R.id.recyclerview_gcp_images_list),
                (RoundButton) findViewById(R.id.roundbutton_gcp_images_back),
                (RoundButton) findViewById(R.id.roundbutton_gcp_images_done),
                (AutoFitTextureView) findViewById(R.id.texture_gcp_images),
                (TextView) findViewById(R.id.textview_gcp_images_status),
                (TextView) findViewById(R.id.textview_gcp_images_hint));
        progressBar = findViewById(R.id.progressbar_gcp_images);

        // The extras are put by GcpNavigationRunnable under these keys.
        Intent intent = getIntent();
        collectionName = intent.getStringExtra("gcpCollectionNameExtra");
        gcpName = intent.getStringExtra("gcpNameExtra");
        String source = intent.getStringExtra("gcpCreateActivitySource");
        createSource = source != null ? GcpCreateSource.valueOf(source) : null;
        editMode = intent.getBooleanExtra("gcpEditMode", false);

        imageDir = GcpFiles.getImageDir(this, collectionName, gcpName);
        imageBaseName = gcpName;
        viewBinding.statusView.setText(gcpName);

        viewBinding.leftButton.setImage(AppCompatResources.getDrawable(this, R.drawable.ic_baseline_arrow_back_24));
        viewBinding.rightButton.setImage(AppCompatResources.getDrawable(this, R.drawable.ic_baseline_check_24));
        viewBinding.leftButton.setOnClickListener(v -> onBackPressed());
        viewBinding.rightButton.setOnClickListener(new ActionClickListener(this, 1));
        viewBinding.captureButton.setOnClickListener(new ButtonClickListener(this, 1));
        // The capture button waits for the camera session (see startPreview).
        viewBinding.captureButton.setEnabled(false);

        adapter = new GcpImagesAdapter(images, this, this);
        viewBinding.imagesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        viewBinding.imagesList.setAdapter(adapter);
        refreshImages();
        // New images follow the ones on disk, e.g. three images give the next name "..._4.jpg".
        imageIndex = images.size() + 1;

        locationServiceConnection = new LocationServiceConnection(this);
        locationReceiver = new LocationBroadcastReceiver(this);
        ConnectionManager.instance.subscribeRtkLocation(new RtkLocationObserver(this));

        mixpanelEvents = new MixpanelEvents();
        mixpanelEvents.startTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindService(new Intent(this, LocationService.class), locationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        if (isServiceBound) {
            unbindService(locationServiceConnection);
            isServiceBound = false;
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowUtils.applyWindowStyle(getWindow().getDecorView(), true);
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("locationBroadcast"));
        startBackgroundThread();
        // The texture may already be there when coming back to the activity.
        if (viewBinding.textureView.isAvailable()) {
            openCamera(viewBinding.textureView.getWidth(), viewBinding.textureView.getHeight());
        } else {
            viewBinding.textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        releaseResources();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (rtkDisposable != null) {
            rtkDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Images taken in this session are only dropped after the user confirms.
        if (!capturedImages.isEmpty()) {
            new DiscardImagesDialog(this, new ImageCaptureCancelCallback(this)).show();
            return;
        }
        reportResult(ResultStatus.CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && viewBinding.textureView.isAvailable()) {
            openCamera(viewBinding.textureView.getWidth(), viewBinding.textureView.getHeight());
        }
    }

    /**
     * The delete button of a row: the image leaves the list now and is deleted on confirmation.
     */
    @Override
    public void onDeleteClick(File image, int position) {
        if (position < 0 || position >= images.size()) {
            return;
        }
        images.remove(position);
        imagesToDelete.add(image);
        adapter.notifyItemRemoved(position);
        // The numbers shown are positions, so the rows after the removed one are renumbered.
        adapter.notifyItemRangeChanged(position, images.size() - position);
    }

    /** Reloads the list from the image folder, oldest first, leaving out the images marked for deletion. */
    public void refreshImages() {
        images.clear();
        File[] files = imageDir != null ? imageDir.listFiles() : null;
        if (files != null) {
            GcpFiles.sortByModified(files);
            for (File file : files) {
                if (file.exists() && !imagesToDelete.contains(file)) {
                    images.add(file);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called on the main thread once the reader listener has written a requested image: the
     * image is geotagged, listed, and the controls are given back.
     */
    public void onImageSaved(File file) {
        geotag(file);
        capturedImages.add(file);
        images.add(file);
        adapter.notifyItemInserted(images.size() - 1);
        viewBinding.imagesList.post(new DispatchRunnable(this, 1));
        finishCapture();
    }

    /**
     * A frame came without a pending request, or its image could not be written: the capture is
     * ended so the user can take the picture again.
     */
    public void retryCapture() {
        runOnUiThread(this::finishCapture);
    }

    private void finishCapture() {
        if (previewRequestBuilder != null && imageReader != null) {
            previewRequestBuilder.removeTarget(imageReader.getSurface());
        }
        captureInProgress = false;
        showProgress(false);
        setControlsEnabled(true);
    }

    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setControlsEnabled(boolean enabled) {
        viewBinding.captureButton.setEnabled(enabled);
        viewBinding.leftButton.setEnabled(enabled);
        viewBinding.rightButton.setEnabled(enabled);
        viewBinding.captureButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * Sends the edit-GCP-images event once, with the images added and deleted in this session.
     */
    public void reportResult(ResultStatus status) {
        if (resultReported) {
            return;
        }
        resultReported = true;
        int added = 0;
        int deleted = 0;
        if (status == ResultStatus.SUCCESS) {
            for (File file : capturedImages) {
                if (!imagesToDelete.contains(file)) added++;
            }
            for (File file : imagesToDelete) {
                if (!capturedImages.contains(file)) deleted++;
            }
        }
        GcpEditParameters parameters = new GcpEditParameters(gcpName, collectionName, createSource, added, deleted);
        LicenseManager.instance.loadLicenses(
                new GcpUploadCallback(mixpanelEvents, new JSONObject(), this, status, parameters), this);
    }

    /** Closes the camera and stops the background thread. */
    public void releaseResources() {
        setControlsEnabled(true);
        viewBinding.captureButton.setEnabled(false);
        // A capture cut off here is not saved; the next session starts without it.
        captureInProgress = false;
        captureRequested = false;
        showProgress(false);
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
            } catch (InterruptedException e) {
                Logger2.logger.error(e);
            }
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /** Writes the GPS tags of the latest RTK fix, or of the last service location, into the image. */
    private void geotag(File file) {
        Location location = null;
        if (rtkLocation != null) {
            location = new Location("rtk");
            location.setLatitude(rtkLocation.latitude);
            location.setLongitude(rtkLocation.longitude);
            location.setAltitude(rtkLocation.altitude);
            location.setAccuracy((float) rtkLocation.horizontalAccuracy);
        } else if (lastLocation != null) {
            location = lastLocation;
        }
        if (location == null) {
            Logger2.logger.warn("Reference images: no location to tag " + file.getName());
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            ExifWriter.writeGpsTags(exif, location);
            exif.saveAttributes();
        } catch (IOException e) {
            Logger2.logger.error(e);
        }
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("GcpImagesCamera");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Opens the back camera with a YUV reader of its largest size and a preview of the same
     * aspect ratio that fits the view.
     */
    private void openCamera(int width, int height) {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        if (cameraDevice != null || imageReader != null) {
            return;
        }
        startBackgroundThread();
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)),
                        (a, b) -> Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight()));
                imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.YUV_420_888, 2);
                imageReader.setOnImageAvailableListener(new ImageSaveListener(this), backgroundHandler);
                previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class), width, height, largest);
                // The sensor is landscape; a portrait screen shows it turned.
                if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    viewBinding.textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                } else {
                    viewBinding.textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                }
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            Logger2.logger.error(e);
        }
    }

    /** The largest size of the reader's aspect ratio that is no larger than the view, else the first offered. */
    private static Size choosePreviewSize(Size[] choices, int viewWidth, int viewHeight, Size aspect) {
        int maxSide = Math.max(viewWidth, viewHeight);
        int minSide = Math.min(viewWidth, viewHeight);
        Size best = null;
        for (Size size : choices) {
            boolean sameRatio = (long) size.getWidth() * aspect.getHeight() == (long) size.getHeight() * aspect.getWidth();
            if (sameRatio && size.getWidth() <= maxSide && size.getHeight() <= minSide
                    && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : choices[0];
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Logger2.logger.warn("Reference images: camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * The repeating request feeds the preview only; a capture adds the reader surface to the
     * builder (ViewActionTask) and the finished capture takes it out again.
     */
    private void startPreview() {
        try {
            SurfaceTexture texture = viewBinding.textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                                runOnUiThread(() -> viewBinding.captureButton.setEnabled(!captureInProgress));
                            } catch (CameraAccessException | IllegalStateException e) {
                                Logger2.logger.error(e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Logger2.logger.warn("Reference images: camera session not configured");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            Logger2.logger.error(e);
        }
    }
}
