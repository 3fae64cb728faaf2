/*
 * Reacts to an auth-state check in one of two modes chosen by kind. With kind 0, owner is a
 * PrivacyManager and callback a PrivacyCallback: a user who is both logged in and signed gets the
 * tracking answer from the server when online, or from the cached privacy.json when offline, and
 * any other state reports false. With any other kind, owner is an AccountViewModel and callback an
 * AppScreen, and the check acts as a toggle between logging out and starting a login.
 */
package app.privacy;

import analytics.AppScreen;
import analytics.UserAction;

import android.content.Context;

import app.account2.AccountViewModel;
import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.storage.FileStorage;
import app.storage2.ProjectFiles;

import urls.AccountUrls;

import java.io.File;

import logging.Logger;

import protobuf.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;

public final class PrivacyOrLoginAction implements AuthManager.AuthCheckCallback {
    /**
     * 0 selects the privacy branch; any other value selects the account branch.
     */
    public final int kind;
    /**
     * Owner and callback are untyped and cast according to kind, so a pair that does not match the
     * kind throws ClassCastException.
     */
    public final Object owner;
    public final Object callback;

    public PrivacyOrLoginAction(Object owner, Object callback, int kind) {
                this.kind = kind;
                this.owner = owner;
                this.callback = callback;
            }
    @Override
    public final void onAuthChecked(boolean logged, boolean signed) {
        JSONArray metadata = null;
        if (kind != 0) {
            {
                AccountViewModel viewModel = (AccountViewModel) owner;
                AppScreen uiContext = (AppScreen) callback;
                // A logged-in user is logged out: the action is recorded, the state set to
                // LOG_OUT, the session and legal files removed, and the cached user info cleared.
                if (logged) {
                    viewModel.performAction(UserAction.LOGOUT, uiContext);
                    viewModel.authState.setValue(AccountViewModel.AccountState.LOG_OUT);
                    AuthManager.INSTANCE.logOut(viewModel.getApplication().getApplicationContext());
                    AuthManager.INSTANCE.deleteLegalFiles(viewModel.getApplication().getApplicationContext());
                    viewModel.userInfo.setValue(null);
                    return;
                }
                Logger.log.debug("Login Workflow: authorizeAndLogin launched from account dialog - Login row");
                // A user who is not logged in starts the login action instead, and the state moves
                // to LOG_IN.
                viewModel.performAction(UserAction.LOGIN, uiContext);
                viewModel.authState.setValue(AccountViewModel.AccountState.LOG_IN);
                return;
            }
        }
        {
            PrivacyManager manager = (PrivacyManager) owner;
            PrivacyManager.PrivacyCallback callback2 = (PrivacyManager.PrivacyCallback) callback;
            // Tracking can only be allowed when the user is both logged in and signed.
            if (logged && signed) {
                Context context = manager.context;
                boolean connected = NetworkUtils.isNetworkAvailable(context);
                // Offline, the answer comes from privacy.json, which MetadataCallback writes on an
                // earlier successful fetch.
                if (!connected) {
                    Object[] argArray2 = new Object[0];
                    Logger.log.debug("No internet, loading license from file", argArray2);
                    File file = new File(ProjectFiles.getUserInformationDir(manager.context), "privacy.json");
                    if (file.exists()) {
                        FileStorage fileStorage = new FileStorage();
                        String content = fileStorage.readFile(file);
                        try {
                            // Unparseable content leaves metadata null, so it takes the same path
                            // as a missing file.
                            metadata = new JSONArray(content);
                        } catch (JSONException e) {
                            Logger.log.exception(e);
                        }
                    }
                        if (metadata == null) {
                        Object[] argArray3 = new Object[0];
                        Logger.log.error("No privacy file found", argArray3);
                        callback2.onPrivacyChecked(false);
                    } else {
                        try {
                            boolean trackingAllowed = manager.isTrackingActivated(metadata);
                            callback2.onPrivacyChecked(trackingAllowed);
                        } catch (JSONException e) {
                            Logger.log.exception(e);
                            callback2.onPrivacyChecked(false);
                        }
                    }
                } else {
                    // Online, the request carries authentication, and MetadataCallback both
                    // answers the callback and refreshes the cached file.
                    MetadataCallback metadataCallback = new MetadataCallback(manager, callback2);
                    String privacyUrl = AccountUrls.PRIVACY_URL;
                    Context context2 = manager.context;
                    AuthManager auth = AuthManager.INSTANCE;
                    auth.requestWithAuth(context2, new RequestCallbacks(privacyUrl, metadataCallback));
                }
            } else {
                callback2.onPrivacyChecked(false);
            }
        }
    }
    }
