/*
 * Uploads a project's JPG images to an S3 bucket one file at a time, registers the uploaded keys
 * with the projects API in batches, and uploads a zipped log bundle. uploadImage takes the head of
 * remainingFiles, and each completed transfer either starts the next upload or calls
 * registerBulkInputs once a batch fills or the list empties. registerBulkInputs with an empty
 * uploadedKeys instead reloads the pending list through listPendingFiles. The shared state
 * (remainingFiles, uploadedKeys, uploadedCount and cancelled) is read and changed by these steps
 * and by the transfer listeners. Every UploadCallback passed in is cast to MultiCallback, so
 * callers must supply one.
 */
package app.cloud.projects;

import protobuf.NetworkUtils;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.gardelio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.DroppedEventsCollector;
import app.core.MultiCallback;

import app.auth.AuthManager;

import app.markings.Marking;
import app.markings.MarkingsLoader;

import app.format.Formats;

import app.output.OutputsJsonBuilder;

import app.storage2.CsvFileFilter;
import app.storage2.ProjectFiles;
import app.storage2.ZipArchiver;

import app.tasks.PathUtils;

import app.upload3.ResponseCallback;

import messaging.TaskResultHandler;

import urls.ProjectUrls;

import logging.Logger2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectUploader {
	public String accessKey, sessionToken, secretKey, remotePrefix, bucketName, projectName, projectId;
	public Region region;
	public Context context;

	public AtomicInteger uploadedCount;

	/**
	 * Used as the progress value in the final status updates of the register callbacks, and with
	 * the initial uploaded count it sizes the batch.
	 */
	public int totalImages;
	/**
	 * Number of uploaded keys at which registerBulkInputs is called; the constructor always
	 * overwrites this default.
	 */
	public int batchThreshold = 10;
	public int index;

	/**
	 * Local JPG names still to upload, with the file in flight at index 0; it is only set by
	 * listPendingFiles, so that must run before uploadImage.
	 */
	public ArrayList<String> remainingFiles;
	/**
	 * Names of successfully uploaded files without the remote prefix; registerBulkInputs sends
	 * them prefixed and treats an empty list as the start of a new pass.
	 */
	public ArrayList<String> uploadedKeys;
	public ArrayList<String> failedKeys;

	/**
	 * Appended on every image upload attempt, retries included.
	 */
	public ArrayList<TransferObserver> observers;

	/**
	 * Checked after each completed or failed transfer; when true, no further upload or
	 * registration is started from that transfer.
	 */
	public boolean cancelled;
	public boolean logsUploading = false;

	public ProgressListener progressListener;

	public TransferUtility transferUtility;

	/**
	 * Reset to 0 when registerBulkInputs finds no uploaded keys.
	 */
	public int batchStart = 0;

	/**
	 * Carries no methods; every use casts it to MultiCallback.
	 */
	public interface UploadCallback {
	}

	public interface StatusUpdateListener extends UploadCallback {
		void onStatusUpdate(boolean success, int progress, boolean finished, String message, int code);
	}

	public interface ProgressListener {
		void onProgress(boolean finished, int current, int total);
	}

	public interface TriggerCallback {
		void onTriggerResult(boolean success, String message, int code);
	}

	public ProjectUploader(String accessKey, String secretKey,
						   String sessionToken, String remotePrefix, Region region,
						   String bucketName, String projectName,
						   String projectId, int totalImages, int uploadedCount,
						   Context context) {

		this.accessKey = accessKey;
		this.sessionToken = sessionToken;
		this.secretKey = secretKey;
		this.remotePrefix = remotePrefix;
		this.region = region;
		this.bucketName = bucketName;
		this.projectName = projectName;
		this.context = context;
		this.projectId = projectId;
		this.totalImages = totalImages;
		this.uploadedCount = new AtomicInteger(uploadedCount);


		uploadedKeys = new ArrayList<>();
		failedKeys = new ArrayList<>();
		cancelled = false;
		observers = new ArrayList<>();

		// For example, 550 total with 50 already uploaded gives 500 new and a threshold of 50; 80
		// or exactly 100 new images keep the threshold at 10.
		int newImages = totalImages - uploadedCount;
		batchThreshold = newImages > 100 ? newImages / 10 : 10;

		ClientConfiguration clientConfiguration = new ClientConfiguration();
		clientConfiguration.setProtocol(Protocol.HTTPS);
		AmazonS3Client s3 = new AmazonS3Client(
				new BasicSessionCredentials(accessKey, secretKey, sessionToken), region, clientConfiguration);
		S3ClientOptions.Builder optionsBuilder = S3ClientOptions.builder();
		// Path-style addressing and disabled chunked encoding are applied to the client before the
		// transfer utility is built on it.
		optionsBuilder.setPathStyleAccess(true);
		optionsBuilder.disableChunkedEncoding();
		S3ClientOptions options = optionsBuilder.build();
		s3.setS3ClientOptions(options);
		protobuf.NetworkUtils.s3(s3);

		// Obtained before the TransferUtility is built so the SDK's network-loss handling is set
		// up for this context.
		TransferNetworkLossHandler.getInstance(context);

		TransferUtilityOptions transferUtilityOptions = new TransferUtilityOptions();
		// A single transfer thread, which matches the chain below that starts each upload only
		// after the previous one completes.
		transferUtilityOptions.setTransferThreadPoolSize(1);

		TransferUtility.Builder transferBuilder = TransferUtility.builder();
		transferBuilder.s3Client(s3);
		transferBuilder.transferUtilityOptions(transferUtilityOptions);
		// The application context is used so the utility does not keep the caller's context.
		transferBuilder.context(context.getApplicationContext());
		transferUtility = transferBuilder.build();
	}

	/**
	 * Resets remainingFiles to every local JPG name, then fetches the project's remote photo list;
	 * TaskResultHandler receives this uploader and the callback to continue from there.
	 */
	public final void listPendingFiles(final UploadCallback callback) {
		remainingFiles = ProjectFiles.listJpgNames(context, projectName);
		PhotoListFetcher fetcher = new PhotoListFetcher(projectId, ProjectUploader.this.context);
		fetcher.fetchPhotos(new TaskResultHandler(ProjectUploader.this, callback));
	}

	/**
	 * An empty uploadedKeys means nothing is waiting to be registered, so it starts a new pass
	 * instead. Otherwise, with prefix "p/x" and keys a.jpg and b.jpg, the body is
	 * {"input_file_keys":["p/x/a.jpg","p/x/b.jpg"]}, sent to PROJECTS_URL + id +
	 * "/inputs/bulk_register/".
	 */
	public final void registerBulkInputs(ProjectUploader.UploadCallback callback) {
		if (uploadedKeys.isEmpty()) {
			batchStart = 0;
			listPendingFiles(callback);
			return;
		}
		String str = remotePrefix;
		ArrayList<String> arrayList = uploadedKeys;
		JSONObject request;
		try {
			JSONArray keysArray = new JSONArray();
			for (String key : arrayList) {
				keysArray.put(str + "/" + key);
			}
			request = new JSONObject();
			request.put("input_file_keys", keysArray);
		} catch (JSONException e) {
			Logger2.instance.error(e);
			// A JSON failure is only logged, and the null body is still handed on.
			request = null;
		}
		String url = new StringBuilder().append(ProjectUrls.PROJECTS_URL).append(projectId).append("/inputs/bulk_register/").toString();
		Context context = ProjectUploader.this.context;
		ProjectDeleteAction projectDeleteAction = new ProjectDeleteAction(ProjectUploader.this, callback);
		ResponseCallback responseCallback = new ResponseCallback(projectDeleteAction);
		// The access token is refreshed first; DroppedEventsCollector carries the body, URL and
		// response callback, and the response goes to ProjectDeleteAction with the upload
		// callback.
		AuthManager.INSTANCE.refreshAccessToken(context, new DroppedEventsCollector(request, url, responseCallback));
	}

	/**
	 * Builds {"marks":[{gcp, photo, x, y}, ...]} with one entry per loaded marking and sends it to
	 * PROJECTS_URL + id + "/mark/register/". RegisterMarksCallback reports the outcome.
	 */
	public final void registerMarks(ProjectUploader.UploadCallback callback, MarkingsLoader markingsLoader) {
		JSONObject markingsRequest;
		List<Marking> markings = markingsLoader.markings;

		try {
			markingsRequest = new JSONObject();
			JSONArray markingsArray = new JSONArray();

			for (Marking marking : markings) {
				JSONObject markingObject = new JSONObject();
				markingObject.put("gcp", Formats.padLeadingWhitespace(marking.gcp));
				markingObject.put("photo", marking.image);
				// x and y are boxed as Float from the marking's easting and northing.
				markingObject.put("x", Float.valueOf(marking.easting));
				markingObject.put("y", Float.valueOf(marking.northing));
				markingsArray.put(markingObject);
			}
			markingsRequest.put("marks", markingsArray);
		} catch (JSONException e) {
			// rethrown unchanged, without declaring the checked exception
			throw sneakyThrow(e);
		}

		String url = PathUtils.concat(new StringBuilder(), ProjectUrls.PROJECTS_URL, this.projectId, "/mark/register/");
		Context context = ProjectUploader.this.context;

		RegisterMarksCallback registerMarksCallback = new RegisterMarksCallback(ProjectUploader.this, callback);
		ResponseCallback responseCallback = new ResponseCallback(registerMarksCallback);
		DroppedEventsCollector request = new DroppedEventsCollector(markingsRequest, url, responseCallback);
		AuthManager.INSTANCE.refreshAccessToken(context, request);
	}

	/**
	 * Registers the uploaded object at remotePrefix + "/" + name as a project output of the
	 * log-bundle type; the response goes to ProjectRenameAction with that name.
	 */
	public final void createOutput(String str) {
		String str2 = remotePrefix;
		OutputsJsonBuilder.LogBundleType outputType = OutputsJsonBuilder.LogBundleType.LOG_FILE_BUNDLE;
		JSONObject request = new JSONObject();
		try {
			request.put("output", str2 + "/" + str);
			request.put("output_type", outputType.value);
		} catch (JSONException e) {
			// On failure, the request is still sent with whatever fields were set.
			Logger2.instance.error(e);
		}
		String url = new StringBuilder().append(ProjectUrls.PROJECTS_URL).append(projectId).append("/outputs/").toString();
		ProjectRenameAction projectRenameAction = new ProjectRenameAction(ProjectUploader.this, str);
		ResponseCallback responseCallback = new ResponseCallback(projectRenameAction);
		AuthManager.INSTANCE.refreshAccessToken(context, new DroppedEventsCollector(request, url, responseCallback));
	}

	/**
	 * attempt counts failed transfers of the current head file; each new file starts again at 0.
	 */
	public final void uploadImage(final ProjectUploader.UploadCallback callback, final int attempt) {
		// With nothing left, it moves straight to registration.
		if (remainingFiles.size() == 0) {
			registerBulkInputs(callback);
			return;
		}
		final String file = remainingFiles.get(0);
		TransferListener listener = new TransferListener() {
			@Override
			public void onStateChanged(int i2, TransferState transferState) {
				String str = "State change id: ";
				StringBuilder sb = new StringBuilder();
				sb.append(str);
				sb.append(i2);
				sb.append(" state:");
				sb.append(transferState.toString());
				Logger2.instance.info(sb.toString());
				// Without a network, it reports the no-internet message with the current count and
				// code -1, and skips state handling for this event.
				if (!NetworkUtils.isNetworkAvailable(ProjectUploader.this.context)) {
					UploadCallback uploadCallback = callback;
					final ProjectUploader projectUploader = ProjectUploader.this;
					AtomicInteger atomicInteger = projectUploader.uploadedCount;
					final int i = atomicInteger.get();
					final ProjectUploader uploader = ProjectUploader.this;
					final String string = uploader.context.getString(R.string.general_no_internet);
					((MultiCallback) uploadCallback).onStatusUpdate(false, i, false, string, -1);
					return;
				}
				switch (transferState) {
					case COMPLETED:
						Logger2.instance.info("Uploaded file: %s (project %s)", file, ProjectUploader.this.projectName);
						// The key is recorded and the head is removed before the count is raised
						// and the next step is chosen, so the next call uploads the following
						// file.
						uploadedKeys.add(file);
						if (!remainingFiles.isEmpty()) {
							remainingFiles.remove(0);
						}
						uploadedCount.getAndIncrement();
						// Intermediate progress is sent only while files remain; completion is
						// reported by the register callbacks.
						if (!remainingFiles.isEmpty()) {
							((MultiCallback) callback).onStatusUpdate(true, uploadedCount.get(), false, null, -1);
						}
						if (cancelled) {
							return;
						} else if (uploadedKeys.size() == batchThreshold) {
							registerBulkInputs(callback);
						} else if (remainingFiles.isEmpty()) {
							registerBulkInputs(callback);
						} else {
							uploadImage(callback, 0);
						}
						break;
					case FAILED:
						if (!cancelled) {
							// The head file stays in remainingFiles and is retried: from attempt 0
							// the retries run with 1, 2 and 3, and a failure at 3 reports code
							// 1000. That makes four tries in all.
							if (attempt < 3) {
								Logger2.instance.info("UploadImage-transferUtility failed: Try uploading again (failureCount: %d, image: %s, project: %s)", attempt + 1, file, ProjectUploader.this.projectName);
								uploadImage(callback, attempt + 1);
							} else {
								Logger2.instance.info("UploadImage-transferUtility failed: Maximum upload failure reached (image: %s, project: %s)", file, ProjectUploader.this.projectName);
								((MultiCallback) callback).onStatusUpdate(false, uploadedCount.get(), false, context.getString(R.string.project_upload_failed), 1000);
							}
						}
						// The failed transfer id is cancelled in every case, including when the
						// uploader is cancelled.
						transferUtility.cancel(i2);
						break;
					default:
						break;
				}
			}

			@Override
			public void onProgressChanged(int i2, long j2, long j3) {
				if (!NetworkUtils.isNetworkAvailable(ProjectUploader.this.context)) {
					UploadCallback uploadCallback = callback;
					final ProjectUploader projectUploader = ProjectUploader.this;
					AtomicInteger atomicInteger = projectUploader.uploadedCount;
					final int i = atomicInteger.get();
					final ProjectUploader uploader = ProjectUploader.this;
					final String string = uploader.context.getString(R.string.general_no_internet);
					((MultiCallback) uploadCallback).onStatusUpdate(false, i, false, string, -1);
				}
			}

			@Override
			public void onError(int i, Exception exc) {
				Logger2.instance.info("UploadImage-transferUtility Error: " + i + " =" + exc.toString());
			}
		};
		// Uploads the project directory's copy of the file to remotePrefix + "/" + name with empty
		// metadata.
		TransferObserver upload = transferUtility.upload(bucketName, PathUtils.concat(new StringBuilder(), remotePrefix, "/", file), ProjectFiles.resolveChild(ProjectFiles.getProjectDir(context, projectName), file), new ObjectMetadata(), null, listener);
		observers.add(upload);
	}

	/**
	 * Sets logsUploading, rebuilds _logs.zip in the project directory, and uploads it.
	 * UploadLogListener continues from the transfer result.
	 */
	public final void uploadLogs() {
        logsUploading = true;
        File projectDir = ProjectFiles.getProjectDir(this.context, projectName);
        ZipArchiver zipArchiver = new ZipArchiver();
        File file = new File(projectDir, "_logs.zip");
        zipArchiver.openArchive(file.getPath());
        ArrayList logFiles = new ArrayList<File>();
        File[] listFiles = projectDir.listFiles(LogFileFilter.INSTANCE);
        // Throws NullPointerException when listFiles returns null, for example when the project
        // directory does not exist.
        Objects.requireNonNull(listFiles);
        logFiles.addAll(Arrays.asList(listFiles));
        if (ProjectFiles.hasMarks(projectDir)) {
            File markFile;
            File pointsDir = ProjectFiles.resolvePointCollectionDir(projectDir);
            File[] csvFiles = pointsDir.listFiles(CsvFileFilter.INSTANCE);
            if (csvFiles != null && csvFiles.length > 0) {
                // The first CSV in the order listFiles returns; File.listFiles guarantees no
                // particular order.
                markFile = csvFiles[0];
            } else {
                markFile = null;
            }
            if (markFile != null) {
                logFiles.add(markFile);
            }
        }
        File gpsDir = ProjectFiles.getGpsDir(context, projectName);
        for (File file2 : (ArrayList<File>)logFiles) {
            if (file2 != null) {
                zipArchiver.addToArchive(file2);
            }
        }
        if (gpsDir.exists()) {
            // The GPS directory is added as a whole, and only if it exists.
            zipArchiver.addToArchive(gpsDir);
        }
        // Closed before the upload so the archive is complete on disk.
        zipArchiver.closeArchive();
        transferUtility.upload(bucketName, PathUtils.concat(new StringBuilder(), remotePrefix, "/", "_logs.zip"), file, new ObjectMetadata(), null, new UploadLogListener(ProjectUploader.this, file));
    }

	/**
	 * The unchecked cast to T is erased at runtime, so the original checked exception propagates
	 * undeclared. The RuntimeException return type lets callers write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
