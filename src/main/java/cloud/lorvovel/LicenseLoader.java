/*
 * Runs after a login check to start or short-cut a license load for a LicenseManager. Without
 * login or a valid token it reports null. Offline it reads the last saved licenses.json instead of
 * the network. Online it requests the manager's nextUrl and lets LicensePageCallback collect the
 * pages, each further page coming back here through loadLicenses.
 */
package cloud.lorvovel;

import protobuf.NetworkUtils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gardelio.cloud.license.License;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.auth.AuthManager.AuthCheckCallback;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import app.storage.FileStorage;
import app.storage2.ProjectFiles;
import cloud.lorvovel.LicenseManager.LicenseListCallback;
import logging.Logger2;
import json.time.FlexibleDateDeserializer;

public final class LicenseLoader implements AuthCheckCallback {
	public final LicenseManager licenseManager;
	public final Context context;
	public final LicenseListCallback callback;

	public LicenseLoader(
		final LicenseManager manager,
		final Context context,
		final LicenseListCallback callback
	) {
		this.licenseManager = manager;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onAuthChecked(final boolean isLoggedIn, final boolean hasValidToken) {
		LicenseManager manager = licenseManager;
		LicenseListCallback licenseListCallback = callback;

		if (isLoggedIn && hasValidToken) {
			if (!NetworkUtils.isOnline(context)) {
				Logger2.INSTANCE.debug("No internet, loading license from file");
				// This is the same file that LicenseManager.saveLicensesToFile writes, and the
				// same flexible date handling is registered so saved dates parse back.
				final File licenseFile = new File(ProjectFiles.getUserInformationDir(context), "licenses.json");

				List<License> res = null;
				if (licenseFile.exists()) {
					final String rawLicenses = new FileStorage().readFile(licenseFile);
					final GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class, new FlexibleDateDeserializer());
					final Gson jsonParser = builder.create();
					res = jsonParser.fromJson(rawLicenses, new LicenseListType(licenseManager).getType());
				}

				manager.licenses = res;

				if (res == null) {
					Logger2.INSTANCE.error("No license found");
					licenseListCallback.onLicensesFetched(null);
				} else {
					// The delivered list stays with the caller, while the manager gets a fresh
					// empty list with nextUrl back at the first page, so a later load starts from
					// scratch.
					licenseListCallback.onLicensesFetched(manager.licenses);
					manager.nextUrl = manager.licensesUrl;
					manager.licenses = new ArrayList<>();
				}
			} else {
				final OrganizationList.OrganizationData orgInfo = AppPreferences.INSTANCE.getOrganization(context);
				if (orgInfo != null) {
					// The owner filter is appended to whatever nextUrl currently holds; on a first
					// request that is licensesUrl, which already has a query string.
					manager.nextUrl += "&owner_uuid=" + orgInfo.uuid;
				}

				final LicensePageCallback callback = new LicensePageCallback(manager, context, licenseListCallback);
				final RequestCallbacks authClient = new RequestCallbacks(manager.nextUrl, callback);
				AuthManager.INSTANCE.enqueue(context, authClient);
			}
		} else {
			licenseListCallback.onLicensesFetched(null);
		}
	}
}
