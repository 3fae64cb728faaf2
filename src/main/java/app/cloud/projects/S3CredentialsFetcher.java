package app.cloud.projects;

import android.content.Context;

import urls.ProjectUrls;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;

import java.io.IOException;

import fk.a_2;

import kj.d_2;
import kj.e_2;
import kj.z_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the s3_credentials URL for one project and turns the reply into one S3CredentialsListener
 * call.
 */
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
        credentialsUrl = ProjectUrls.PROJECTS_URL + projectId + "/s3_credentials/";
    }

    public class S3CredentialsCallback implements e_2
    {
        public S3CredentialsListener listener;

        public S3CredentialsCallback(S3CredentialsListener listener) {
            this.listener = listener;
        }

        @Override
        public void a(d_2 call, z_2 response)
        {
            // Every outcome calls onCredentials once. On failure all credential fields are null
            // and httpStatus is response.v, or -1 when parsing or the connection failed.
            if (response.c())
            {
                final String jsonBodyStr = response.y.m();
                try
                {
                    JSONObject s3CredentialsJSON = new JSONObject(jsonBodyStr);
                    final String accessKey = s3CredentialsJSON.getString("access_key");
                    final String secretKey = s3CredentialsJSON.getString("secret_key");
                    final String sessionToken = s3CredentialsJSON.getString("session_token");
                    final String regionString = s3CredentialsJSON.getString("region");
                    final Region region = RegionUtils.a(regionString);
                    final String bucket = s3CredentialsJSON.getString("bucket");
                    final String s3Path = s3CredentialsJSON.getString("key");

                    // On success errorMessage holds the raw response body, so listeners must test
                    // the credential fields, not errorMessage, to tell success from failure.
                    this.listener.onCredentials(accessKey, secretKey, sessionToken,
                            s3Path, region, bucket, jsonBodyStr, response.v);
                }
                catch (JSONException e)
                {
                    a_2.a.c(e);
                    this.listener.onCredentials(null, null, null, null, null, null, e.getMessage(), -1);
                }
            }
            else
            {
                this.listener.onCredentials(null, null, null, null, null, null, response.y.m(), response.v);
            }
        }

        @Override
        public void b(d_2 call, IOException e)
        {
            this.listener.onCredentials(null, null, null, null, null, null, e.getMessage(), -1);
        }
    }
}
