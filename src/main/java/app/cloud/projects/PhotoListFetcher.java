/*
 * Collects every photo of one project from a paged listing, keeping each full storage key and the
 * part after its last slash as the file name. fetchPhotos requests the page at photosUrl. Its
 * response handler appends each result to s3Keys and fileNames, replaces photosUrl with the page's
 * "next" link and calls fetchPhotos again until no further page is given. The callback then runs
 * once with both lists, or once with null lists and an error text when a page fails. The two lists
 * and photosUrl are shared by all pages of a run.
 */
package app.cloud.projects;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import urls.ProjectUrls;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListFetcher
{
    public interface PhotosCallback
    {
        void onPhotos(ArrayList<String> fileNames, ArrayList<String> s3Keys, String errorMessage, int httpStatus);
    }

    public String photosUrl = "";
    public ArrayList<String> fileNames;
    public ArrayList<String> s3Keys;

    public Context context;

    public PhotoListFetcher(String projectId, Context context)
    {
        this.context = context;
        // URL of the first page. fetchPhotos overwrites it with each next-page link, so an
        // instance moves forward through the pages and never returns to the first one.
        photosUrl = ProjectUrls.PROJECTS_URL + projectId + "/photos/";

        fileNames = new ArrayList<>();
        s3Keys = new ArrayList<>();
    }

    public void fetchPhotos(final PhotosCallback callback)
    {
        // The main method that fetches the photos
        // Implemented as a recursive method in order to hit multiple pages if needed
        Callback httpCallback =  new Callback()
        {
            @Override
            public void onResponse(Call call, Response response)  throws IOException {
                if (response.isSuccessful())
                {
                    final String responseString = response.body().string();

                    try
                    {
                        JSONObject responseJSON = new JSONObject(responseString);
                        JSONArray results = responseJSON.getJSONArray("results");

                        // getString throws JSONException when the key is absent, which ends the
                        // run through the catch with status -1.
                        final String next = responseJSON.getString("next");

                        for (int i = 0; i < results.length(); i++)
                        {
                            JSONObject resultJSON = (JSONObject) results.get(i);

                            final String s3Key = resultJSON.getString("s3_key");
                            s3Keys.add(s3Key);

                            // For "a/b/c.jpg", lastIndexOf gives 3 and the name is "c.jpg". A key
                            // with no slash gives -1, so substring(0) keeps the whole key.
                            final int lastSlashIndex = s3Key.lastIndexOf('/');
                            final String fileName = s3Key.substring(lastSlashIndex + 1);
                            fileNames.add(fileName);
                        }

                        // Only the text "null" ends paging. The last page's raw body is then
                        // passed as the third argument along with its status.
                        if (!next.equals("null"))
                        {
                            photosUrl = next;
                            fetchPhotos(callback);
                        }
                        else
                        {
                            callback.onPhotos(fileNames, s3Keys, responseString, response.code());

                        }
                    }
                    catch (JSONException e)
                    {
                        callback.onPhotos(null, null, e.getMessage(), -1);
                    }
                }
                else
                {
                    callback.onPhotos(null, null, response.body().string(), response.code());
                }
            }

            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onPhotos(null, null, e.getMessage(), -1);
            }
        };
        // photosUrl is read here at call time, so each recursive call requests the link stored
        // just before it.
        AuthManager.INSTANCE.refreshAccessToken(this.context, new RequestCallbacks(this.photosUrl, httpCallback));
    }
}
