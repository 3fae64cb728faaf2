package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.AddGcpCollectionDialog;

import com.gardelio.location.LocationService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Point management: the collections list, and a collection created through its dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpCollectionsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The system hands a bound activity the location service's binder, as the service returns it. */
    static void bindLocationService(Context context) {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        ComponentName name = new ComponentName(context, LocationService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
    }

    @Test
    public void createsACollectionAndListsIt() {
        bindLocationService(context);
        // The intent the tools sheet's point management builds (MainMenuActionHandler).
        Intent intent = new Intent(context, GCPCollectionsActivity.class);
        ActivityController<GCPCollectionsActivity> controller =
                Robolectric.buildActivity(GCPCollectionsActivity.class, intent).setup();
        GCPCollectionsActivity activity = controller.get();
        idle(300);
        assertEquals(0, activity.collections.size());
        // On the map tab the create button stays above the map: a finger on it reaches it.
        tap(activity.gcpTab.mapTab);
        layOutScreen(activity);
        tapOnScreen(activity, activity.listButton);
        idle(300);
        AddGcpCollectionDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        dialog.nameInput.setText("Site A");
        idle(300);
        assertTrue(dialog.createButton.isEnabled());
        tap(dialog.createButton);
        idle(500);

        assertEquals(1, activity.collections.size());
        assertEquals("Site A", activity.collections.get(0).name);
        // Laid out on the phone's screen, the list has height and shows the collection's row.
        RecyclerView list = activity.recyclerView;
        layOutScreen(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.getHeight() > 0);
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0).getHeight() > 0);
        // Creating opens the new collection's screen with the collection's key.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GCPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.collections.get(0).folderName, next.getStringExtra("gcpCollectionNameExtra"));
    }

    /** Lays the activity's window out at the screen's size, as the system does after onResume. */
    static void layOutScreen(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        idle(100);
    }

    /** A finger on the screen at the middle of view, hit-tested from the window down. */
    static void tapOnScreen(android.app.Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        View root = activity.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** A finger press and release, which the app's press listeners act on. */
    static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(400);
    }
}
