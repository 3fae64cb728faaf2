/*
 * Handles one page of the license list. Each entry in results is parsed with Gson and kept only if
 * isValid, appended to the manager's running list. When the page has no next link, the whole list
 * is saved to file and delivered, and the manager's paging state is reset. Otherwise nextUrl is
 * set and loadLicenses runs again, which repeats the login check and requests the following page.
 */
package cloud.lorvovel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gardelio.cloud.license.License;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import cloud.lorvovel.LicenseManager.LicenseListCallback;
import logging.Logger2;
import json.time.FlexibleDateDeserializer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicensePageCallback implements Callback {

    public final LicenseManager manager;

    public final Context context;

    public final LicenseListCallback callback;

    public LicensePageCallback(LicenseManager manager, Context context, LicenseListCallback licenseListCallback) {
        this.manager = manager;
        this.context = context;
        this.callback = licenseListCallback;
    }

    @Override
    public void onResponse(
        final Call call,
        final Response response
    ) throws IOException {
        if (response.isSuccessful()) {
            final String responseString = response.body().string();
            try {
                final JSONObject page = new JSONObject(responseString);

                final JSONArray results = page.getJSONArray("results");

                final GsonBuilder builder = new GsonBuilder();
                // Date fields in each license go through FlexibleDateDeserializer.
                builder.registerTypeAdapter(Date.class, new FlexibleDateDeserializer());
                final Gson gson = builder.create();

                for (int i = 0; i < results.length(); i++) {
                    final License license = gson.fromJson(
                        results.getJSONObject(i).toString(),
                        License.class
                    );
                    if (license.isValid()) {
                        manager.licenses.add(license);
                    }
                }

                // A JSON null next link reads back from getString as the text "null", which marks
                // the last page; a missing next key throws and lands in the JSONException branch.
                if (page.getString("next").equals("null")) {
                    LicenseManager.saveLicensesToFile(manager, manager.licenses, context);
                    callback.onLicensesFetched(manager.licenses);
                    manager.nextUrl = manager.licensesUrl;
                    // A fresh list after delivery, so the delivered list is not appended to by a
                    // later load.
                    manager.licenses = new ArrayList<>();
                } else {
                    manager.nextUrl = page.getString("next");
                    manager.loadLicenses(callback, context);
                }
            } catch (final JSONException exception) {
                // Parse errors and unsuccessful statuses report null to the caller; a network
                // failure below is only logged.
                callback.onLicensesFetched(null);
                Logger2.INSTANCE.logException(exception);
            }
        } else {
            callback.onLicensesFetched(null);
            Logger2.INSTANCE.error(response.toString());
        }
    }

    @Override
    public void onFailure(final Call call, final IOException exception) {
        Logger2.INSTANCE.logException(exception);
    }
}
