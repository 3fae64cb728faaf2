package app.location;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

import analytics.AnalyticsClient;
import clock.TimeProvider;
import events.EventLogger;
import logging.Logger2;
import measurement.LogChannel;
import measurement.MeasurementScope;
import measurement.ScopeHolder;
import settings.AppSettings;
import settings.DefaultSettingsTransform;
import settings.SettingsTransform;
import settings.SettingsV3Transform;
import text.BuilderUtils;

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
		((AnalyticsClient) delegate).logEvent("clx", tag, bundle);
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
		androidx.recyclerview.widget.b_2.b(context, builder);
		String separator = File.separator;
		android.support.v4.media.a_2.c(builder, separator, "Examplesoft", separator, tag);
		String path = BuilderUtils.appendAndBuild(builder, separator, "_gps", separator, "_locations_rtk_raw_sampled.csv");
		if ((delegate = openFileStream(context, new File(path))) == null) {
			// Fall back to the sampled file when the raw one cannot be opened
			StringBuilder fallbackBuilder = new StringBuilder();
			fallbackBuilder.append(context.getFilesDir().getAbsolutePath());
			fallbackBuilder.append(separator);
			fallbackBuilder.append("Examplesoft");
			fallbackBuilder.append(separator);
			android.support.v4.media.a_2.c(fallbackBuilder, tag, separator, "_gps", separator);
			String fallbackPath = fallbackBuilder.append("_locations_rtk_sampled.csv").toString();
			delegate = openFileStream(context, new File(fallbackPath));
		}
	}
	
	/**
	 * Logs a message with its arguments on the channel picked by the level and the two flags.
	 *
	 * @param minimumLogLevel the log level
	 * @param message         the message to log
	 * @param args            the arguments to format the message
	 */
	public void logMessage(final int minimumLogLevel,
	                       final String message,
	                       final List args,
	                       final boolean apply,
	                       final boolean error) {
		// Level 1 maps to debug, 2 to an error, 4 to verbose and 5 to a warning. Any other level
		// maps to info. For levels 2 and 5, apply takes precedence over error when choosing
		// between the service, plain and local channels.
		final LogChannel googleLogger;
		switch (minimumLogLevel) {
		default:
			googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().info;
			break;
		case 1:
			googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().debug;
			break;
		case 2:
			if (apply) {
				googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().serviceError;
			} else if (error) {
				googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().error;
			} else {
				googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().localError;
			}
			break;
		case 4:
			googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().verbose;
			break;
		case 5:
			if (apply) {
				googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().serviceWarning;
			} else if (error) {
				googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().warning;
			} else {
				googleLogger = ((MeasurementScope) ((ScopeHolder) delegate).scope).getLog().localWarning;
			}
			break;
		}
		
		// At most three arguments are passed on. An empty list, or one with more than three
		// entries, logs the message alone and drops every argument.
		switch (args.size()) {
		case 1:
			googleLogger.log(message, args.get(0));
			break;
		case 2:
			googleLogger.log(message, args.get(0), args.get(1));
			break;
		case 3:
			googleLogger.log(message, args.get(0), args.get(1), args.get(2));
			break;
		default:
			googleLogger.log(message);
			break;
		}
		
	}
	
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
	
	public AppSettings parseSettings(JSONObject json) {
		try {
			// A missing or non-integer settings_version throws JSONException, which is rethrown
			// unchecked below.
			String settingsVersionString = Integer.toString(json.getInt("settings_version"));
			final SettingsTransform settingsJsonTransform;
			// Only version 3 has its own transform. Every other version logs an error and uses the
			// defaults.
			switch (settingsVersionString) {
				case "3":
					settingsJsonTransform = new SettingsV3Transform();
					break;
				default:
					Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform" + " for settings version " + settingsVersionString + ". Using default settings values.", null);
					settingsJsonTransform = new DefaultSettingsTransform();
			}
			// On this path delegate must be a TimeProvider.
			return settingsJsonTransform.fromJson((TimeProvider) delegate, json);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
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
	
	/**
	 * Rethrows the given throwable unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked at runtime, so a checked exception propagates
		// unchanged. The return type only lets callers write throw.
		throw (T) thrown;
	}
}
