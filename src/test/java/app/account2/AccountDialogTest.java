package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import app.prefs.AppPreferences;
import cloud.stub.CloudStub;
import urls.AccountUrls;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.HostBrowser;
import com.gardelio.views.buttons.AccountButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account dialog, opened from the account button of the capture screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AccountDialogTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    private CloudStub cloud;

    @Before
    public void acceptDisclaimerAndGoOnline() throws Exception {
        cloud = CloudHost.start();
        HostBrowser.install();
        prefs.setIntPref(prefs.disclaimerVersion, 1, context);
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** A press and release, after the app's guard time between presses has passed. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutTheDialogOffersLoginAtTheCloudsAuthorizeRoute() {
        Activity shown = AppLauncher.launch();
        assertTrue(shown instanceof MainActivity);
        MainActivity main = (MainActivity) shown;
        AccountButton button = (AccountButton) main.getSupportFragmentManager().findFragmentById(R.id.accountbutton_main);
        assertNotNull(button);

        tap(button.backgroundLayout);
        AccountDialogFragment dialog = (AccountDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("AccountDialogFragment");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.account_log_in), dialog.getBinding().subtitleView.getText().toString());
        assertEquals(View.VISIBLE, dialog.getBinding().footerLayout.getVisibility());
        assertEquals(View.VISIBLE, dialog.getBinding().mapLayout.getVisibility());
        assertEquals(View.GONE, dialog.getBinding().toolsLayout.getVisibility());

        tap(dialog.getBinding().footerLayout);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull(login);
        Intent browser = login.getParcelableExtra("authIntent");
        assertNotNull(browser);
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(AccountUrls.OAUTH_AUTHORIZE_URL));
    }
}
