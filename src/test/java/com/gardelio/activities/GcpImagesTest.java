/*
 * Fakes a back camera with YUV and PRIVATE output sizes and grants camera and fine-location
 * permissions before each test. Each test walks from a collection's screen through the new-point
 * screen to the photo screen. It hands the photo screen a surface texture and waits for the
 * capture button to enable. Photos taken after a simulated GPS fix are checked for names, JPEG
 * header, EXIF position, listing, dropping and renumbering on confirm; other tests cover the
 * discard prompt on back and that a destroyed screen receives no more receiver fixes. waitFor
 * polls with a real-time limit because capture finishes asynchronously.
 */
package com.gardelio.activities;

import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Pair;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import app.calibration.ReceiverConnectTest;
import app.gcp3.GcpImagesAdapter;
import app.gnss2.ConnectionManager;
import app.gnss2.RtkLocation;
import app.gnss2.SatelliteMessage;
import app.gps2.CorrectionStatus;

import com.gardelio.R;
import com.gardelio.views.GcpEditGlobalPoint;

import tracker.GpsCoordinate;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Reference photos of a point, taken from its edit screen with the back camera: each is saved as a
 * JPEG geotagged with the phone's position, listed, and can be dropped before confirming.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpImagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used only for openCollection, which returns the collection screen the photo flow starts
     * from.
     */
    private final GcpActivityImportTest importer = new GcpActivityImportTest();
    /**
     * Kept so a test can drive the photo screen through pause, stop and destroy.
     */
    private ActivityController<GCPImagesActivity> photosScreen;

    @Before
    public void phoneWithBackCamera() {
        // Both grants are made up front so the screen's camera and location permission checks
        // pass.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Two sizes per format are offered; the first test asserts that the image reader ends up
        // at 640x480.
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480))
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 240))
                .build());
        // Registers the characteristics under camera id "0", so the camera manager reports one
        // back-facing camera.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    /** A new point's photo entry on the create screen of a collection, and the camera screen it opens with its preview running. */
    private GCPImagesActivity photosOfANewPoint() {
        GCPActivity collection = importer.openCollection();
        tap(collection.newPointBottomButton);
        // Robolectric records started activities without launching them, so the create screen is
        // built by hand from the captured intent.
        ShadowActivity.IntentForResult create = shadowOf(collection).getNextStartedActivityForResult();
        GCPCreateActivity createActivity = Robolectric.buildActivity(GCPCreateActivity.class, create.intent).setup().get();
        idle(500);
        GcpEditGlobalPoint point = createActivity.globalPointView;
        // Clicking the capture area starts the photo screen for a result, which is captured and
        // built the same way.
        point.captureLayout.performClick();
        idle(300);
        ShadowActivity.IntentForResult photos = shadowOf(createActivity).getNextStartedActivityForResult();
        assertEquals(GCPImagesActivity.class.getName(), photos.intent.getComponent().getClassName());
        photosScreen = Robolectric.buildActivity(GCPImagesActivity.class, photos.intent).setup();
        GCPImagesActivity activity = photosScreen.get();
        // The window's texture comes up, as the device gives it to the view.
        SurfaceTexture texture = new SurfaceTexture(0);
        activity.viewBinding.textureView.setSurfaceTexture(texture);
        // The test calls the view's own listener with a 1080x1920 size, standing in for the
        // texture becoming available.
        activity.viewBinding.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        // An enabled capture button is taken as the sign that the preview is running; waitFor
        // fails after 20 s otherwise.
        waitFor(() -> activity.viewBinding.captureButton.isEnabled());
        return activity;
    }

    /** The GPS receiver reports a fix, and the main looper delivers it. */
    private void fix(double latitude, double longitude, double altitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        // Stamping both the wall-clock time and the elapsed-realtime time gives the fix a current
        // timestamp on both clocks.
        fix.setAccuracy(3f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to registered listeners; the 100 ms idle runs their
        // main-looper callbacks.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(100);
    }

    private void takePhoto(GCPImagesActivity activity) {
        // The count is taken before the click. Waiting for one more image and a re-enabled button
        // marks the capture as finished, e.g. 0 → 1 for the first photo and 1 → 2 for the second.
        int shown = activity.images.size();
        activity.viewBinding.captureButton.performClick();
        waitFor(() -> activity.images.size() == shown + 1 && activity.viewBinding.captureButton.isEnabled());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // The deadline is wall-clock time, checked before each round, and fails with "timed out".
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round runs 50 ms of looper time, then sleeps 10 ms of real time so work off the
            // main looper can progress. An interrupt becomes an AssertionError that fails the
            // test.
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void takesTwoGeotaggedPhotos_listsThemAndDropsOne() throws Exception {
        GCPImagesActivity activity = photosOfANewPoint();
        assertEquals(Arrays.asList(640, 480), Arrays.asList(activity.imageReader.getWidth(), activity.imageReader.getHeight()));
        // The fix comes before both photos, so each should be tagged 46.5, 6.6.
        fix(46.5, 6.6, 401.5);
        takePhoto(activity);
        takePhoto(activity);

        // Photos are named after the point with a suffix counted from 1 in capture order.
        File first = new File(activity.imageDir, activity.gcpName + "_1.jpg");
        File second = new File(activity.imageDir, activity.gcpName + "_2.jpg");
        assertEquals(Arrays.asList(first, second), activity.images);
        for (File photo : activity.images) {
            byte[] bytes = java.nio.file.Files.readAllBytes(photo.toPath());
            // A JPEG starts with the start-of-image marker.
            assertEquals(Arrays.asList(0xFF, 0xD8), Arrays.asList(bytes[0] & 0xFF, bytes[1] & 0xFF));
            // getLatLong yields null when the file has no GPS tags. The 1e-5 degree tolerance
            // absorbs rounding in the stored value.
            double[] position = new ExifInterface(photo.getPath()).getLatLong();
            assertNotNull(position);
            assertEquals(46.5, position[0], 1e-5);
            assertEquals(6.6, position[1], 1e-5);
        }
        RecyclerView list = activity.viewBinding.imagesList;
        // Laying the list out creates its rows, so findViewHolderForAdapterPosition can return the
        // first one.
        GcpActivityPointsTest.layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());

        // The first photo's delete button takes it off the list; the check button deletes it and
        // numbers the rest from 1.
        GcpImagesAdapter.GcpImageViewHolder row = (GcpImagesAdapter.GcpImageViewHolder) list.findViewHolderForAdapterPosition(0);
        row.deleteButton.performClick();
        idle(300);
        assertEquals(Arrays.asList(second), activity.images);
        assertEquals(1, list.getAdapter().getItemCount());
        // The second photo's bytes are saved before confirming. Afterwards the folder must hold
        // only the _1 name with exactly these bytes, i.e. the kept photo renumbered.
        byte[] kept = java.nio.file.Files.readAllBytes(second.toPath());
        activity.viewBinding.rightButton.performClick();
        idle(300);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(first.getName()), Arrays.asList(activity.imageDir.list()));
        org.junit.Assert.assertArrayEquals(kept, java.nio.file.Files.readAllBytes(first.toPath()));
    }

    @Test
    public void leavingWithNewPhotosAsksFirst_andDiscardDeletesThem() throws Exception {
        GCPImagesActivity activity = photosOfANewPoint();
        fix(46.5, 6.6, 401.5);
        takePhoto(activity);
        File photo = activity.images.get(0);
        assertTrue(photo.exists());

        // The back arrow with a photo not yet confirmed: the screen stays and asks.
        activity.viewBinding.leftButton.performClick();
        idle(300);
        // The latest alert dialog is the prompt raised by the back arrow.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(context.getString(R.string.gcp_images_discard_title), shadowOf(ask).getTitle().toString());
        assertEquals(context.getString(R.string.gcp_images_discard_message), shadowOf(ask).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertTrue(photo.exists());

        // The positive button is the discard choice: it deletes the unconfirmed photo and finishes
        // the screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertFalse(photo.exists());
        assertTrue(activity.isFinishing());
        assertFalse(ask.isShowing());
    }

    /** The RTK receiver reports a fix taken at the given second. */
    private static void receiverFix(ConnectionManager manager, long second) {
        // Pushes a position, accuracies, HDOP, correction status, DOP and PVT values through the
        // manager's subjects. The fix time is second * 1000 ms, so 1000 reads back as 1000 s from
        // getTimeSeconds.
        manager.locationSubject.onNext(new Pair<>(new GpsCoordinate(46.5, 6.6, 401.5, 48.0), new Date(second * 1000)));
        manager.horizontalAccuracySubject.onNext(0.012);
        manager.verticalAccuracySubject.onNext(0.019);
        manager.hdopSubject.onNext(0.6);
        manager.peripheralSubject.onNext(CorrectionStatus.corrected);
        manager.dopSubject.onNext(new SatelliteMessage.Dop(1.2, 0.8, 0.6, 0.9, 1.1, 0.4, 0.4));
        manager.pvtSubject.onNext(new SatelliteMessage.Pvt(0, 0, 0, 21));
    }

    @Test
    public void aClosedPhotoScreenTakesNoMoreReceiverFixes() {
        GCPImagesActivity activity = photosOfANewPoint();
        // The manager is a shared singleton, which is why the test drops its fixes at the end.
        ConnectionManager manager = ConnectionManager.INSTANCE;
        receiverFix(manager, 1000);
        // The screen has taken the first fix once its rtkLocation carries time 1000.
        waitFor(() -> activity.rtkLocation != null && activity.rtkLocation.getTimeSeconds() == 1000);

        // Closed (back, or turned and made anew): the next fix reaches the screens still open only.
        photosScreen.pause().stop().destroy();
        TestObserver<RtkLocation> stillOpen = new TestObserver<>();
        // A new observer stands in for a screen still open. Once it sees time 1001, that fix has
        // been delivered, so the destroyed screen's unchanged 1000 shows it took no more fixes.
        manager.subscribeRtkLocation(stillOpen);
        receiverFix(manager, 1001);
        waitFor(() -> stillOpen.values().stream().anyMatch(fix -> fix.getTimeSeconds() == 1001));
        assertEquals(1000.0, activity.rtkLocation.getTimeSeconds(), 0);
        // Disposing the observer and dropping the fixes keep the shared manager from carrying this
        // test's state into others.
        stillOpen.dispose();
        ReceiverConnectTest.dropTheFixes(manager);
    }
}
