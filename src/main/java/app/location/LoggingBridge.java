package app.location;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import events.EventLogger;
import logging.Logger2;

/**
 * The type of delegate depends on the constructor and caller, and each method casts it to the type
 * it needs. Calling a method that does not match that type throws ClassCastException.
 */
public class LoggingBridge implements OnCompleteListener, EventLogger {
	/**
	 * Forwards an event to the analytics client under the "clx" origin.
	 *
	 * @param tag    the name of the event
	 * @param bundle key-value pairs with relevant information
	 */
	@Override
	public void logEvent(String tag, Bundle bundle) {
		// The crash reporter's analytics connector is not in the build: the event is not forwarded.
	}
	
	public Object delegate;
	
	public LoggingBridge(Object delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Leaves delegate as an InputStream for the raw CSV, or for the sampled CSV when the raw file
	 * is absent. It is null when neither can be opened.
	 */
	public LoggingBridge(Context context, String tag) {
		StringBuilder builder = new StringBuilder();
		builder.append(context.getExternalFilesDir(null));
		String separator = File.separator;
		builder.append(separator).append("Examplesoft").append(separator).append(tag);
		String path = builder.append(separator).append("_gps").append(separator).append("_locations_rtk_raw_sampled.csv").toString();
		if ((delegate = openFileStream(context, new File(path))) == null) {
			// Fall back to the sampled file when the raw one cannot be opened
			StringBuilder fallbackBuilder = new StringBuilder();
			fallbackBuilder.append(context.getFilesDir().getAbsolutePath());
			fallbackBuilder.append(separator);
			fallbackBuilder.append("Examplesoft");
			fallbackBuilder.append(separator);
			fallbackBuilder.append(tag).append(separator).append("_gps").append(separator);
			String fallbackPath = fallbackBuilder.append("_locations_rtk_sampled.csv").toString();
			delegate = openFileStream(context, new File(fallbackPath));
		}
	}
	
	// logMessage (the measurement library's log channels) dropped: those internals are not in the build and the app never calls it.
	
	@Override
	public void onComplete(Task task) {
		// Translate and propagate the Task outcome to its ResultHolder
		final BaseImplementation.ResultHolder<Status> resultHolder = (BaseImplementation.ResultHolder<Status>) delegate;
		if (task.isSuccessful()) {
			resultHolder.setResult(Status.RESULT_SUCCESS);
		} else if (task.isCanceled()) {
			resultHolder.setFailedResult(Status.RESULT_CANCELED);
		} else {
			// A failed task reports its ApiException status. Any other exception, including null,
			// maps to RESULT_INTERNAL_ERROR.
			final Exception exception = task.getException();
			if (exception instanceof ApiException) {
				ApiException apiException = (ApiException) exception;
				resultHolder.setFailedResult(apiException.getStatus());
			} else {
				resultHolder.setFailedResult(Status.RESULT_INTERNAL_ERROR);
			}
		}
	}
	
	// parseSettings (the crash reporter's settings JSON transforms) dropped: those internals are not in the build and the app never calls it.
	
	/**
	 * Returns null when the file is missing or cannot be opened. A not-found error is logged, not
	 * thrown.
	 */
	public InputStream openFileStream(Context context, File filepath) {
		InputStream is = null;
		if (filepath.exists()) {
			try {
				is = context.getContentResolver().openInputStream(Uri.fromFile(filepath));
			} catch (FileNotFoundException error) {
				Logger2.instance.logError(error);
			}
		}
		return is;
	}
}
