/*
 * Robolectric tests that launch the main screen against a stub cloud and a host browser, open the
 * account dialog from its account button and drive it by simulated touches. Each test starts with
 * the disclaimer version stored, onboarding turned off and camera and location permissions
 * granted, and stops the stub afterwards. signIn plays the whole OAuth redirect flow through
 * AppAuth's activities by hand, while openSignedIn skips it by storing an issued token before
 * launch. Token, user and other cloud calls finish on other threads, so waitFor keeps idling the
 * main looper until the dialog shows their result or a deadline passes. The tests cover the
 * informational rows, sign-in success and refusal, account deletion online and offline,
 * organization switching, privacy consent and sign-up.
 */
package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.auth.AuthManager;
import app.dialog2.SignupEmailConfirmationDialog;
import app.storage2.ProjectFiles;

import app.prefs.AppPreferences;
import cloud.stub.CloudStub;
import urls.AccountUrls;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.activities.PrivacySettingsActivity;
import com.gardelio.activities.SignUpActivity;
import com.gardelio.activities.deleteAccountActivity.DeleteAccountActivity;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.HostBrowser;
import com.gardelio.views.buttons.AccountButton;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The account dialog, opened from the account button of the capture screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AccountDialogTest {
    /**
     * The application context; preferences written through it are the ones the launched app reads.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    private CloudStub cloud;

    @Before
    public void acceptDisclaimerAndGoOnline() throws Exception {
        // A fresh stub per test, stopped in stopCloud; the host browser is installed before any
        // launch.
        cloud = CloudHost.start();
        HostBrowser.install();
        // Stored before launch so the app opens straight to the main screen rather than the
        // disclaimer or onboarding.
        prefs.setIntPref(prefs.disclaimerVersion, 1, context);
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        // Granted on the application through its Robolectric shadow, before any launch.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** A press and release, after the app's guard time between presses has passed. */
    private static void tap(View view) {
        // Advancing 400 ms first lets the app's guard time pass since the previous tap, so
        // back-to-back taps such as those in tapRow are not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time; the up comes 50 ms later, both at (1,1) in the
        // view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the click handlers the touch posted to the main looper before the caller checks
        // what happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the account dialog from the launcher's screen. */
    private AccountDialogFragment openDialog(MainActivity main) {
        // The account button is a fragment looked up by its container id; the cast fails if
        // something else sits there.
        AccountButton button = (AccountButton) main.getSupportFragmentManager().findFragmentById(R.id.accountbutton_main);
        assertNotNull(button);
        // The tap goes to the button's background layout, the view that takes its touches.
        tap(button.backgroundLayout);
        // The dialog is found by the tag it is shown with; null here means the tap did not open
        // it.
        AccountDialogFragment dialog = (AccountDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("AccountDialogFragment");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        // Lets pending work of the newly shown dialog run before callers read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Taps the login row and plays the browser on the login page that AppAuth's management activity
     * opens; forge swaps the code the page gives for one it never issued. The page's redirect goes
     * to the activity the manifest declares for it, and the management activity's result back to
     * the dialog's login launcher, as the system would route them.
     */
    private void signIn(MainActivity main, AccountDialogFragment dialog, String email, boolean forge) throws Exception {
        tap(dialog.getBinding().loginLayout);
        // Taking the next started activity consumes it, so later checks only see newer starts.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull(login);
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, login).setup();
        Intent browser = shadowOf(management.get()).getNextStartedActivity();
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(AccountUrls.OAUTH_AUTHORIZE_URL));
        // The host browser completes the login page for the email and gives back the redirect with
        // a code.
        Uri redirect = HostBrowser.signIn(browser.getData(), email);
        assertTrue(String.valueOf(redirect), redirect.toString().startsWith(AccountUrls.OAUTH_CALLBACK_URL + "?code="));
        if (forge) {
            // Only code and state are kept; state is copied so the response still matches the
            // request and only the code exchange can fail.
            redirect = redirect.buildUpon().clearQuery().appendQueryParameter("code", "forged")
                    .appendQueryParameter("state", redirect.getQueryParameter("state")).build();
        }
        Intent view = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest routes a browsable view
        // of the callback to the redirect receiver.
        ResolveInfo receiver = context.getPackageManager().resolveActivity(view, 0);
        assertEquals(RedirectUriReceiverActivity.class.getName(), receiver.activityInfo.name);
        // The receiver is only created; creating it starts the management activity again with the
        // response.
        Activity received = Robolectric.buildActivity(RedirectUriReceiverActivity.class, view).create().get();
        // Paused and stopped, the new intent delivered, then restarted and resumed, as when the
        // user comes back from the browser; the management activity then finishes with a result.
        management.pause().stop();
        management.newIntent(shadowOf(received).getNextStartedActivity());
        management.restart().resume();
        // The management activity's result goes back to the main screen keyed by the login intent,
        // so it reaches the dialog's login launcher.
        shadowOf(main).receiveResult(login, shadowOf(management.get()).getResultCode(),
                shadowOf(management.get()).getResultIntent());
    }

    /** Runs the main looper until done holds or millis pass (the token and user calls run on other threads). */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each turn idles the main looper so callbacks posted from other threads run, then sleeps
        // 20 ms; it ends on success or after millis.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle so work posted just before the loop ended still runs; callers assert
        // afterwards, since a timeout is not an error here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        // Searches every log Robolectric captured; String.valueOf turns a null message into text
        // instead of failing.
        return ShadowLog.getLogs().stream().anyMatch(item -> String.valueOf(item.msg).contains(text));
    }

    /** Taps the row with the given id, as shown in the dialog, and returns what it started. */
    private Intent tapRow(MainActivity main, AccountDialogFragment dialog, int rowId, int labelId) {
        View row = dialog.requireView().findViewById(rowId);
        // The row holds its own label.
        assertTrue(row.findViewById(labelId) instanceof android.widget.TextView);
        assertEquals(View.VISIBLE, row.getVisibility());
        tap(row);
        // Null when the tap starts no activity, as for the onboarding row.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachMoreRowOpensWhatItsNameSays() throws Exception {
        MainActivity main = (MainActivity) AppLauncher.launch();
        AccountDialogFragment dialog = openDialog(main);

        // Rows are tapped in turn on the same dialog; each tap consumes the activity it started.
        Intent licences = tapRow(main, dialog, R.id.constraintlayout_account_more_3rd, R.id.textview_account_more_3rd);
        assertEquals(com.gardelio.activities.ThirdPartyLicensesActivity.class.getName(), licences.getComponent().getClassName());
        Intent documentation = tapRow(main, dialog, R.id.constraintlayout_account_more_documentation, R.id.textview_account_more_documentation);
        assertEquals(Intent.ACTION_VIEW, documentation.getAction());
        assertTrue(documentation.getDataString(), documentation.getDataString().endsWith("/help/documentation"));
        Intent community = tapRow(main, dialog, R.id.constraintlayout_account_more_community, R.id.textview_account_more_community);
        assertTrue(community.getDataString(), community.getDataString().endsWith("/help/community"));
        Intent policy = tapRow(main, dialog, R.id.constraintlayout_account_more_policy, R.id.textview_account_more_policy);
        assertTrue(policy.getDataString(), policy.getDataString().endsWith("/help/legal"));
        Intent disclaimer = tapRow(main, dialog, R.id.constraintlayout_account_more_disclaimer, R.id.textview_account_more_disclaimer);
        assertEquals(com.gardelio.activities.DisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());
        // The disclaimer is told it was opened from the account dialog through this extra.
        assertTrue(disclaimer.getBooleanExtra("isShownFromAccountDialog", false));
        // The onboarding row starts no activity and instead shows the onboarding dialog fragment
        // under its tag.
        assertNull(tapRow(main, dialog, R.id.constraintlayout_account_more_onboarding, R.id.textview_account_more_onboarding));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog_fragment") instanceof app.dialogs.OnboardingDialog);
    }

    @Test
    public void theDialogIsAPanelWideEnoughForItsRows() throws Exception {
        MainActivity main = (MainActivity) AppLauncher.launch();
        AccountDialogFragment dialog = openDialog(main);
        // The window's decor view holds the whole dialog, so its width is the panel's.
        View root = dialog.getDialog().getWindow().getDecorView();
        float density = context.getResources().getDisplayMetrics().density;
        // 320 dp in pixels: the xhdpi qualifier gives a density of 2, so the panel must be at
        // least 640 px wide.
        assertTrue(String.valueOf(root.getWidth()), root.getWidth() >= 320 * density);
        View login = dialog.requireView().findViewById(R.id.textview_account_details_login);
        // One line: the label is no taller than its row allows.
        assertEquals(1, ((android.widget.TextView) login).getLineCount());
    }

    @Test
    public void signInThroughTheCloudShowsTheUser() throws Exception {
        // The user must exist in the stub before the login page can sign them in.
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        Activity shown = AppLauncher.launch();
        assertTrue(shown instanceof MainActivity);
        MainActivity main = (MainActivity) shown;
        AccountDialogFragment dialog = openDialog(main);

        // Signed out, the dialog offers login.
        assertEquals(context.getString(R.string.account_log_in), dialog.getBinding().loginText.getText().toString());
        assertEquals(View.VISIBLE, dialog.getBinding().loginLayout.getVisibility());
        assertEquals(View.VISIBLE, dialog.getBinding().createAccountLayout.getVisibility());
        assertEquals(View.GONE, dialog.getBinding().deleteAccountLayout.getVisibility());

        signIn(main, dialog, "ada@example.org", false);
        // Waits up to ten seconds for the dialog to show the user's email, which arrives only
        // after the token and user calls.
        waitFor(() -> user.optString("email").equals(dialog.getBinding().emailText.getText().toString()), 10_000);

        // The app really exchanged the code at the token endpoint rather than taking a shortcut.
        assertTrue(cloud.requests().contains("POST /oauth2/token/"));
        assertTrue(AuthManager.INSTANCE.isLoggedIn(context));
        assertEquals("ada@example.org", dialog.getBinding().emailText.getText().toString());
        assertEquals(context.getString(R.string.account_log_out), dialog.getBinding().loginText.getText().toString());
        assertEquals(View.VISIBLE, dialog.getBinding().deleteAccountLayout.getVisibility());
        // The first name reaches the stored user profile as well as the screen.
        assertEquals("Ada", prefs.getUserProfile(context).firstName);
    }

    @Test
    public void aCodeTheCloudRefusesLeavesTheAppSignedOut() throws Exception {
        // The user exists, so only the forged code can make the exchange fail.
        cloud.addUser("ada@example.org", "Ada");
        MainActivity main = (MainActivity) AppLauncher.launch();
        AccountDialogFragment dialog = openDialog(main);

        signIn(main, dialog, "ada@example.org", true);
        // The login flow's own record that the exchange came back without tokens, and why.
        waitFor(() -> logged("token request finished, success false"), 10_000);

        // invalid_grant is the OAuth error for a refused authorization code.
        assertTrue(logged("invalid_grant"));
        assertFalse(AuthManager.INSTANCE.isLoggedIn(context));
        assertEquals(context.getString(R.string.account_log_in), dialog.getBinding().loginText.getText().toString());
        // Create account stays offered, as before any sign-in.
        assertEquals(View.VISIBLE, dialog.getBinding().createAccountLayout.getVisibility());
    }
    /** Starts the app with the login the sign-in leaves for user and opens the dialog once it shows the user. */
    private AccountDialogFragment openSignedIn(JSONObject user) throws Exception {
        // Storing an issued token before launch makes the app start signed in without the browser
        // flow.
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));
        MainActivity main = (MainActivity) AppLauncher.launch();
        AccountDialogFragment dialog = openDialog(main);
        // Returns only after the email shows, so callers can rely on the signed-in rows.
        waitFor(() -> user.optString("email").equals(dialog.getBinding().emailText.getText().toString()), 10_000);
        assertEquals(user.optString("email"), dialog.getBinding().emailText.getText().toString());
        return dialog;
    }

    /** The contrast ratio (WCAG) of a dialog text's colour to the ground drawn at its top right corner, past its words. */
    private static double contrast(android.app.Dialog dialog, android.widget.TextView text) {
        View decor = dialog.getWindow().getDecorView();
        // The whole decor is drawn into an ARGB bitmap so the real ground under the text can be
        // sampled.
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        double ink = Color.luminance(text.getCurrentTextColor());
        // Sampled 2 px left of the text view's right edge and 1 px below its top, where no letters
        // are expected.
        double ground = Color.luminance(drawn.getPixel(at[0] + text.getWidth() - 2, at[1] + 1));
        // WCAG ratio (lighter + 0.05) / (darker + 0.05) of relative luminances; black on white
        // gives 1.05 / 0.05 = 21.
        return (Math.max(ink, ground) + 0.05) / (Math.min(ink, ground) + 0.05);
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which contrast needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deletingTheAccountSendsTheRequestAndSignsOut() throws Exception {
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        AccountDialogFragment dialog = openSignedIn(user);
        MainActivity main = (MainActivity) dialog.requireActivity();

        tap(dialog.getBinding().deleteAccountLayout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeleteAccountActivity.class.getName(), intent.getComponent().getClassName());
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class, intent).setup().get();
        assertNotNull(delete.backButton.getDrawable());
        // The delete button only asks for confirmation; nothing is sent yet.
        delete.deleteButton.performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // The question reads on the dialog's ground, not only its buttons.
        shadowOf(Looper.getMainLooper()).idle();
        int title = context.getResources().getIdentifier("alertTitle", "id", "android");
        // 4.5 is the WCAG minimum ratio for normal text; title and message are each checked on the
        // dialog's own ground.
        assertTrue(contrast(confirm, confirm.findViewById(title)) >= 4.5);
        assertTrue(contrast(confirm, confirm.findViewById(android.R.id.message)) >= 4.5);
        // No request may reach the cloud before the confirmation.
        assertTrue(cloud.account().deletionRequests().isEmpty());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Moves the main looper clock 250 ms forward before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The activity finishing marks the end of the deletion, which runs off the main thread.
        waitFor(delete::isFinishing, 10_000);

        assertEquals(List.of(user.getString("uuid")), cloud.account().deletionRequests());
        assertFalse(AuthManager.INSTANCE.isLoggedIn(context));
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        // The test hands the deletion result to the main screen itself, as the system would.
        shadowOf(main).receiveResult(intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The account dialog closes and tells that the deletion is under way.
        assertFalse(dialog.isAdded());
        // The latest alert is now the notice, not the confirmation dialog shown earlier.
        android.app.AlertDialog told = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(told.isShowing());
        assertEquals(context.getString(R.string.account_deletion_in_progress), shadowOf(told).getTitle().toString());
    }

    @Test
    public void withoutWorkingInternetTheDeletionSendsNothingAndSaysSo() throws Exception {
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        AccountDialogFragment dialog = openSignedIn(user);
        tap(dialog.getBinding().deleteAccountLayout);
        Intent intent = shadowOf(dialog.requireActivity()).getNextStartedActivity();
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class, intent).setup().get();
        // The Wi-Fi stays, but the system could not validate its internet access.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi transport and the internet capability are set; the validated capability is
        // left out.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);

        delete.deleteButton.performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        assertEquals(View.VISIBLE, delete.errorText.getVisibility());
        assertEquals(context.getString(R.string.account_delete_error_message_default), delete.errorText.getText().toString());
        // The button stays disabled and the activity open, so the user sees the message instead of
        // being sent back.
        assertFalse(delete.deleteButton.isEnabled());
        assertFalse(delete.isFinishing());
        assertTrue(cloud.account().deletionRequests().isEmpty());
        // A failed deletion must not sign the user out.
        assertTrue(AuthManager.INSTANCE.isLoggedIn(context));
    }

    @Test
    public void switchingTheOrganizationShowsAndKeepsTheChosenOne() throws Exception {
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        // The first organization, made the user's default below, so it is shown first.
        String survey = cloud.account().addOrganization(user.getString("uuid"), "Survey Team", "OWNER");
        String mapping = cloud.account().addOrganization(user.getString("uuid"), "Mapping Group", "READER");
        user.put("eum_enabled", true).put("default_organization", survey);
        AccountDialogFragment dialog = openSignedIn(user);
        // Both the organization name and markerListHolder must be ready before tapping, or the
        // picker may not open.
        waitFor(() -> "Survey Team".equals(dialog.getBinding().organizationItem.nameView.getText().toString())
                && dialog.markerListHolder != null, 10_000);
        assertEquals(View.VISIBLE, dialog.getBinding().organizationItem.rootLayout.getVisibility());
        // Showing the default also saves it as the device's organization.
        assertEquals(survey, prefs.getOrganization(context).uuid);

        tap(dialog.getBinding().organizationItem.rootLayout);
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.getListView();
        // One entry per organization, in the order they were added; index 1 is the second one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mapping Group", list.getAdapter().getItem(1).toString());
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Mapping Group", dialog.getBinding().organizationItem.nameView.getText().toString());
        // Initials are the name's first two characters, so the name gives Ma rather than one
        // letter per word.
        assertEquals("Ma", dialog.getBinding().organizationItem.initialsView.getText().toString());
        assertEquals(context.getString(R.string.account_organization_role_reader),
                dialog.getBinding().organizationItem.roleView.getText().toString());
        // The choice is saved, so it is the one kept for later use.
        assertEquals(mapping, prefs.getOrganization(context).uuid);
    }

    @Test
    public void aOneLetterOrganizationIsShownWithThatLetterAsItsInitials() throws Exception {
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        // A one-character name has no second character, so the initials must be that character
        // alone.
        String crew = cloud.account().addOrganization(user.getString("uuid"), "Q", "OWNER");
        user.put("eum_enabled", true).put("default_organization", crew);
        AccountDialogFragment dialog = openSignedIn(user);
        waitFor(() -> "Q".equals(dialog.getBinding().organizationItem.nameView.getText().toString()), 10_000);

        assertEquals("Q", dialog.getBinding().organizationItem.nameView.getText().toString());
        assertEquals("Q", dialog.getBinding().organizationItem.initialsView.getText().toString());
        assertEquals(crew, prefs.getOrganization(context).uuid);
    }

    @Test
    public void privacyShowsTheEmbeddedPageAndTakesTheConsentItStores() throws Exception {
        JSONObject user = cloud.addUser("ada@example.org", "Ada");
        AccountDialogFragment dialog = openSignedIn(user);
        MainActivity main = (MainActivity) dialog.requireActivity();

        tap(dialog.getBinding().privacyLayout);
        // The privacy activity starts after cloud work, so the test waits for it without consuming
        // the intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10_000);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacySettingsActivity.class.getName(), intent.getComponent().getClassName());
        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class, intent).setup().get();
        assertNotNull(privacy.backButton.getDrawable());
        // The page the activity's WebView loaded last.
        String page = shadowOf(privacy.webView).getLastLoadedUrl();
        // The page comes from the stub's own address, so the host browser can submit to it.
        assertEquals(cloud.address() + "/embed/privacy", page);

        // The WebView's browser sends the page the access-token cookie the app set, and ticks tracking.
        String done = HostBrowser.submit(page, CookieManager.getInstance().getCookie(page), "tracking=on");
        // The cloud holds the consent before the app is told the page is done.
        assertTrue(cloud.account().tracking(user.getString("uuid")));
        // Feeding the done URL to the WebView client acts as if the page loaded it, which ends the
        // activity.
        shadowOf(privacy.webView).getWebViewClient().onLoadResource(privacy.webView, done);

        assertTrue(privacy.isFinishing());
        File cached = new File(ProjectFiles.getUserInformationDir(context), "privacy.json");
        // The consent file is written after the activity finishes, so the test waits for it.
        waitFor(cached::exists, 10_000);
        // The file holds a JSON array; its first entry is the tracking consent.
        JSONObject consent = new JSONArray(new String(Files.readAllBytes(cached.toPath()))).getJSONObject(0);
        assertEquals("PRIVACY_TRACKING", consent.getString("code"));
        assertTrue(consent.getBoolean("activated"));
    }

    @Test
    public void signUpShowsTheEmailConfirmationWhenThePageIsDone() throws Exception {
        MainActivity main = (MainActivity) AppLauncher.launch();
        AccountDialogFragment dialog = openDialog(main);

        tap(dialog.getBinding().createAccountLayout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        assertNotNull(signUp.backButton.getDrawable());
        String page = shadowOf(signUp.webView).getLastLoadedUrl();
        // Sign-up opens the embedded page with the flow parameter set for this app.
        assertEquals(cloud.address() + "/embed/signup?flow=capture", page);

        // No cookie: the user is signed out during sign-up.
        String done = HostBrowser.submit(page, null, "email=grace%40example.org&first_name=Grace");
        assertTrue(done, done.endsWith("/done"));
        // The confirmation must not appear before the done URL reaches the WebView client.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SignupEmailConfirmationDialog);
        shadowOf(signUp.webView).getWebViewClient().onLoadResource(signUp.webView, done);

        assertTrue(ShadowDialog.getLatestDialog() instanceof SignupEmailConfirmationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // It says what to do, above its OK.
        android.widget.TextView told = ShadowDialog.getLatestDialog().findViewById(R.id.textview_confirm_email_signup_message);
        assertTrue(told.getText().toString(), told.getText().toString().contains("e-mail"));
        JSONObject held = cloud.userByEmail("grace@example.org");
        assertEquals("Grace", held.getString("first_name"));
        // The account exists but stays unconfirmed until the user answers the e-mail.
        assertFalse(held.getBoolean("email_confirmed"));
    }
}
