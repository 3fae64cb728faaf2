/*
 * Handles the GCP registration response as a Kotlin three-argument function of success flag,
 * response body and error code. Success, or a failure whose non_field_errors list holds the exact
 * uniqueness message, is treated as already registered and moves on to registerMarks. Any other
 * failure ends the upload with a finished failure status carrying the body and code.
 */
package app.cloud.projects;

import app.core.MultiCallback;

import app.markings.MarkingsLoader;

import kotlin.jvm.functions.Function3;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
import kotlin.Unit;
public final class RegisterGcpsCallback implements Function3 {
	public final ProjectUploader uploader;
	public final ProjectUploader.UploadCallback callback;
	public final MarkingsLoader marks;

	public RegisterGcpsCallback(ProjectUploader uploader, ProjectUploader.UploadCallback callback, MarkingsLoader marks) {
		this.uploader = uploader;
		this.callback = callback;
		this.marks = marks;
	}

	@Override
	public final Object invoke(Object obj, Object obj2, Object obj3) {
        ProjectUploader uploader = this.uploader;
        ProjectUploader.UploadCallback cb = this.callback;
        MarkingsLoader markings = this.marks;
        Boolean bool = (Boolean) obj;
        String str = (String) obj2;
        Integer errorCode = (Integer) obj3;

        if (!bool) {
            try {
                // A body that is not JSON or has no non_field_errors array throws here; the
                // exception is caught and the code falls through to the failure report.
                JSONArray jsonArray = new JSONObject(str).getJSONArray("non_field_errors");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (Objects.equals(jsonArray.getString(i), "The fields name, project must make a unique set.")) {
                        Logger2.instance.info("While GCP register failed, they should already be registered... continuing");
                        uploader.registerMarks(cb, markings);
                        return Unit.INSTANCE;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger2.instance.warn("Failed to register GCPs");
            ((MultiCallback) cb).onStatusUpdate(false, uploader.totalImages, true, str, errorCode);
        } else {
            Logger2.instance.info("Registered GCPs");
            uploader.registerMarks(cb, markings);
        }
        return Unit.INSTANCE;
	}
}
