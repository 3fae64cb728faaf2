/*
 * Serves two unrelated listener roles over three untyped constructor values. onCredentials turns
 * temporary S3 session credentials into a single-threaded TransferUtility stored on the
 * PhotoDownloader, or re-requests project metadata when no region arrived. createGcpCollection
 * writes a timestamp-keyed GCP collection metadata file, sets units, refreshes the activity's
 * list, opens GCPActivity and passes analytics data to a license-info callback. Each method casts
 * the fields to its own types, so calling the method of the other role fails with
 * ClassCastException when the fields hold non-null objects of that other role.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPCollectionsActivity;
import com.gardelio.location.LocationSources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.CreateGcpCollectionCallback;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.cloud.projects.S3CredentialsFetcher;
import app.common.EventTracker;
import app.core.ThreadJsonAdapter;
import app.crs2.CrsPair;
import app.dialogs.AddGcpCollectionDialog;
import app.download.PhotoDownloader;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.geo.LocationCrs;
import app.gnss2.ConnectionManager;
import app.prefs.AppPreferences;
import app.site.PositionStats;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

// Shared callback: what the three captured values hold depends on which callback method is invoked.
public final class TaskCallback implements AddGcpCollectionDialog.GcpCollectionListener, S3CredentialsFetcher.S3CredentialsListener {

  /**
   * Compared by equality with photoDownloader.retryCount: starting from 0, three missing-region
   * callbacks each increment it and re-fetch, and the fourth reports FAILED.
   */
  private static final int MAX_RETRIES = 3;

  /**
   * What these hold depends on the callback invoked: downloader, progress callback and context for
   * onCredentials; activity, tracker and events for createGcpCollection.
   */
  public final Object first;
  public final Object second;
  public final Object third;


  public TaskCallback(Object first, Object second, Object third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * A null baseRegion is the only failure test; error and status are just logged, and region and
   * bucket go unused here.
   */
  @Override
  public void onCredentials(String accessKeyId, String secretAccessKey, String sessionToken, String region, Region baseRegion, String bucket, String error, int status) {
    PhotoDownloader photoDownloader = (PhotoDownloader) this.first;
    PhotoDownloader.ProgressCallback callback = (PhotoDownloader.ProgressCallback) this.second;
    Context context = (Context) this.third;

    Logger2.log.debug(status + " " + error, new Object[0]);

    if (baseRegion == null) {
      if (photoDownloader.retryCount == MAX_RETRIES) {
        callback.onStatus(PhotoDownloader.Status2.FAILED, -1, -1);
      } else {
        photoDownloader.retryCount++;
        // The same callback is passed on, so retries keep reporting to the original caller.
        photoDownloader.fetchProjectMetadata(context, callback);
      }
    } else {
      BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(
          accessKeyId, secretAccessKey, sessionToken);

      ClientConfiguration config = new ClientConfiguration();
      // The client is bound to the session credentials and the given region with a default
      // ClientConfiguration.
      AmazonS3Client s3Client = new AmazonS3Client(sessionCredentials, baseRegion, config);
      protobuf.NetworkUtils.s3(s3Client);
      // Called only to initialize the handler, which TransferUtility uses to pause and resume
      // transfers when connectivity drops.
      TransferNetworkLossHandler.getInstance(context);

      TransferUtilityOptions options = new TransferUtilityOptions();
      // A single worker thread, so queued transfers run one at a time.
      options.setTransferThreadPoolSize(1);
      TransferUtility.Builder builder = TransferUtility.builder();
      builder.s3Client(s3Client);
      builder.transferUtilityOptions(options);
      builder.context(context);
      // Stored before SUCCESS is reported, so the callback can already use it.
      photoDownloader.transferUtility = builder.build();
      callback.onStatus(PhotoDownloader.Status2.SUCCESS, -1, -1);
    }
  }

  /**
   * When createGcps is false, only trackDefault runs; otherwise the collection is built and
   * trackDefault is called after the export.
   */
  public void createGcpCollection(boolean createGcps, String collectionName, CrsPair crs, boolean siteLocalized, PositionStats assignedSite) {
    GCPCollectionsActivity activity = (GCPCollectionsActivity) this.first;
    EventTracker tracker = (EventTracker) this.second;
    MixpanelEvents mixpanelEvents = (MixpanelEvents) this.third;

    if (createGcps) {
      Date currentDateTime = new Date();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
      // The key serves as the collection identity and the GCPActivity extra; its resolution is one
      // second, so two collections created in the same second share a key.
      String collectionKey = dateFormat.format(currentDateTime);

      // Create metadata file with collection name
      GcpCollectionMetadata metadata = new GcpCollectionMetadata(activity, null, collectionKey, ThreadJsonAdapter.alwaysRetry);
      try {
        metadata.json = new JSONObject();
        metadata.json.put("id", UUID.randomUUID().toString());
        Date date = new Date(System.currentTimeMillis());
        // Stored as Unix seconds with a fraction, e.g. 1500 ms becomes 1.5.
        metadata.json.put("dateCreated", ((double)date.getTime())/1000);
        metadata.json.put("name", collectionName);

        // Input CRS is set only for non-localized collections: the stored preference when
        // ConnectionManager reports a connection, otherwise fixed WGS 84 (EPSG 4326).
        if (!siteLocalized) {
          if (ConnectionManager.instance.isConnected) {
            AppPreferences preferences = AppPreferences.instance;
            String nameCrs = preferences.getStringPref(AppPreferences.inputCsName, activity);
            int epsgCode = preferences.getIntPref(AppPreferences.inputCsCode, activity);
            metadata.setInputCoordinateSystem(nameCrs, epsgCode);
          } else {
            metadata.setInputCoordinateSystem("WGS 84", 4326);
          }
        }

        if (crs != null) {
          metadata.setOutputCoordinateSystem(crs);
        }

        // Written in every case, true or false.
        metadata.json.put("jalneRa", siteLocalized);

        if (assignedSite != null) {
          metadata.setAssignedJalneRa(assignedSite);
        }
        metadata.writeToFile();
      } catch (JSONException jsonException) {
        Logger2.log.error(jsonException);
      }
      // Repeated outside the try, so a file is written even if a JSONException cut the block
      // short; on success it is written twice.
      metadata.writeToFile();

      // A new instance from the same key, so the unit setters below run on it rather than on the
      // one filled above.
      metadata = new GcpCollectionMetadata(activity, null, collectionKey, ThreadJsonAdapter.alwaysRetry);

      if (!siteLocalized) {
        String collection;
        // Units are looked up by the site label when a site is assigned, otherwise by the
        // collection key.
        if (assignedSite != null) {
          collection = assignedSite.label;
        } else {
          collection = collectionKey;
        }

        metadata.setHorizontalUnit(LocationCrs.getHorizontalUnit(activity, collection));
        metadata.setVerticalUnit(LocationCrs.getVerticalUnit(activity, collection));
      }

      if (assignedSite != null) {
        metadata.setLocalAxisUnit(assignedSite.unit);
      }

      Logger2.log.debug("GCP collection created", new Object[0]);

      // The list is reloaded before it is refreshed, so the new collection shows up.
      activity.loadCollections();
      activity.refreshList();

      if (assignedSite != null) {
        GcpFiles.exportJalneRa(activity, metadata.getFolderName(), assignedSite);
      }

      tracker.trackDefault(activity);

      Intent intent = new Intent(activity, GCPActivity.class);
      intent.putExtra("gcpCollectionNameExtra", collectionKey);
      activity.startActivity(intent);

      ResultStatus status = ResultStatus.SUCCESS;
      // The timer stops before the license lookup starts.
      mixpanelEvents.stopTimer();

      LocationSources.PositionSource source;
      // RTK_VIDOC when connected, GPS otherwise, matching the connection test used for the input
      // CRS.
      if (ConnectionManager.instance.isConnected) {
        source = LocationSources.PositionSource.RTK_VIDOC;
      } else {
        source = LocationSources.PositionSource.GPS;
      }

      JSONObject object = new JSONObject();
      // The analytics event is completed by CreateGcpCollectionCallback with the license info;
      // status is always SUCCESS on this path.
      LicenseManager.instance.fetchLicenseInfo(new CreateGcpCollectionCallback(mixpanelEvents, object, activity, status, collectionKey, source), activity);
    } else {
      tracker.trackDefault(activity);
    }
  }

}
