/*
 * Loads a user's licenses through a login check and a chain of paged HTTP requests, keeping the
 * progress of a load in two mutable fields. Every public load method ends in loadLicenses, which
 * hands a LicenseLoader to AuthManager.checkLogin. LicenseLoader and LicensePageCallback then read
 * and update licenses and nextUrl until the last page, when they reset them. saveLicensesToFile
 * writes the collected list to licenses.json so an offline load can read it back.
 */
package cloud.lorvovel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gardelio.cloud.license.License;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import app.actions.ActivityCallbacks;
import app.auth.AuthManager;
import app.storage2.ProjectFiles;
import urls.AccountUrls;
import json.time.DateSerializer;

public class LicenseManager {
    /**
     * Both static names refer to the same object; instances created with new keep their own paging
     * state.
     */
    public static final LicenseManager instance = new LicenseManager();
    public static final LicenseManager INSTANCE = instance;

    public final String licensesUrl = AccountUrls.HTTPS_ACCOUNT_BASE + "/license/api/v3/licenses/?exclude_expired=true&software_codes=all";

    /**
     * Accumulates valid licenses across the pages of one load; replaced by a new empty list after
     * delivery.
     */
    public List<License> licenses = new ArrayList<>();
    /**
     * URL of the next page to request; starts at licensesUrl and is set from each page's next
     * link.
     */
    public String nextUrl = licensesUrl;

    public interface LicenseListCallback {
		void onLicensesFetched(List<License> list);
	}

	public interface LicenseStatusCallback {
		void onLicensesLoaded(boolean loginSuccess, boolean tokenValid, List<License> licenses);
	}

    public void loadLicenses(final LicenseListCallback callback, final Context context) {
        AuthManager.INSTANCE.checkLogin(
            context,
            new LicenseLoader(this, context, callback)
        );
    }

    // The names under which callers ask for the same load.
    public void enqueue(final LicenseListCallback callback, final Context context) {
        loadLicenses(callback, context);
    }

    public void execute(final LicenseListCallback callback, final Context context) {
        loadLicenses(callback, context);
    }

    public void send(final LicenseListCallback callback, final Context context) {
        loadLicenses(callback, context);
    }

    public void fetchLicenseInfo(final LicenseListCallback callback, final Context context) {
        loadLicenses(callback, context);
    }

    public void requestLicenses(final LicenseListCallback callback, final Context context) {
        loadLicenses(callback, context);
    }

    /**
     * Adapts a status callback into a list callback through ActivityCallbacks before running the
     * same load.
     */
    public void loadLicensesWithStatus(final LicenseStatusCallback callback, final Context context) {
        loadLicenses(new ActivityCallbacks(callback), context);
    }

	/**
	 * Returns true after writing the Gson JSON of the list, or false when the file write fails or
	 * the list changes while being serialized.
	 */
	public static boolean saveLicensesToFile(final LicenseManager manager, final List<License> licensesArray, final Context context) {
        try {
            final File licenseFile = new File(ProjectFiles.getUserInformationDir(context), "licenses.json");
			final GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new DateSerializer());
			final Gson gson = builder.create();

            final FileOutputStream out = new FileOutputStream(licenseFile);
            out.write(gson.toJson(licensesArray).getBytes());
            out.close();
            return true;
        } catch (final IOException | ConcurrentModificationException ignored) {
        }
        return false;
    }
}
