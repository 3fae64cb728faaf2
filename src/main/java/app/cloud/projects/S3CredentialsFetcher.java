/*
 * Holds the URL for a project's temporary S3 credentials and supplies a response handler that
 * turns the reply into one onCredentials call. S3CredentialsCallback reads the access key, secret
 * key, session token, region, bucket and object key from the JSON body. It resolves the region
 * name with the AWS RegionUtils lookup. The fetcher itself sends no request; the inner class is an
 * OkHttp Callback for use with a request for credentialsUrl.
 */
package app.cloud.projects;

import android.content.Context;

import urls.ProjectUrls;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;

import java.io.IOException;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class S3CredentialsFetcher
{
    public interface S3CredentialsListener
    {
        void onCredentials(String accessKey, String secretKey, String sessionToken,
                           String s3Key, Region region, String bucket, String errorMessage, int httpStatus);
    }

    public String credentialsUrl;
    public Context context;

    public S3CredentialsFetcher(String projectId, Context context)
    {
        this.context = context;
        // For project id "42" this gives PROJECTS_URL + "42/s3_credentials/".
        credentialsUrl = ProjectUrls.PROJECTS_URL + projectId + "/s3_credentials/";
    }

    /**
     * This is a non-static inner class, so each instance is created from and tied to an
     * S3CredentialsFetcher.
     */
    public class S3CredentialsCallback implements Callback
    {
        public S3CredentialsListener listener;

        public S3CredentialsCallback(S3CredentialsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Call call, Response response)
         throws IOException {
            // Every outcome calls onCredentials once. On failure all credential fields are null
            // and httpStatus is response.code(), or -1 when parsing or the connection failed.
            if (response.isSuccessful())
            {
                final String jsonBodyStr = response.body().string();
                try
                {
                    JSONObject s3CredentialsJSON = new JSONObject(jsonBodyStr);
                    final String accessKey = s3CredentialsJSON.getString("access_key");
                    final String secretKey = s3CredentialsJSON.getString("secret_key");
                    final String sessionToken = s3CredentialsJSON.getString("session_token");
                    final String regionString = s3CredentialsJSON.getString("region");
                    // RegionUtils.getRegion returns null for a name it does not know, in which
                    // case the listener gets a null region alongside valid keys.
                    final Region region = RegionUtils.getRegion(regionString);
                    final String bucket = s3CredentialsJSON.getString("bucket");
                    final String s3Path = s3CredentialsJSON.getString("key");

                    // On success the raw body is passed in the errorMessage slot together with the
                    // status code.
                    this.listener.onCredentials(accessKey, secretKey, sessionToken,
                            s3Path, region, bucket, jsonBodyStr, response.code());
                }
                catch (JSONException e)
                {
                    Logger2.INSTANCE.error(e);
                    this.listener.onCredentials(null, null, null, null, null, null, e.getMessage(), -1);
                }
            }
            else
            {
                this.listener.onCredentials(null, null, null, null, null, null, response.body().string(), response.code());
            }
        }

        @Override
        public void onFailure(Call call, IOException e)
        {
            this.listener.onCredentials(null, null, null, null, null, null, e.getMessage(), -1);
        }
    }
}
