/*
 * Handles the mark registration response, the last step reported to the upload callback, so every
 * branch sends finished=true with totalImages as the progress value.
 */
package app.cloud.projects;

import app.core.MultiCallback;

import kotlin.jvm.functions.Function3;
import logging.Logger2;
import kotlin.Unit;
public final class RegisterMarksCallback implements Function3 {
	public final ProjectUploader uploader;
	public final ProjectUploader.UploadCallback callback;

	public RegisterMarksCallback(ProjectUploader uploader, ProjectUploader.UploadCallback callback) {
		this.uploader = uploader;
		this.callback = callback;
	}

	@Override
	public final Object invoke(Object obj, Object obj2, Object obj3) {
		ProjectUploader uploader = this.uploader;
		ProjectUploader.UploadCallback cb = this.callback;

        Boolean bool = (Boolean) obj;
        String str = (String) obj2;
        Integer errorCode = (Integer) obj3;

		if (!bool) {
			// A failure whose body contains the existing-mark message is reported as success with
			// code -1, like a normal success.
			if (!str.contains("Attempt to create existing mark(s)")) {
				((MultiCallback) cb).onStatusUpdate(false, uploader.totalImages, true, str, errorCode);
			} else {
				Logger2.instance.warn("While Marks register failed, they should already be registered... continuing!");
				((MultiCallback) cb).onStatusUpdate(true, uploader.totalImages, true, null, -1);
			}
		} else {
			Logger2.instance.info("Registered marks");
			((MultiCallback) cb).onStatusUpdate(true, uploader.totalImages, true, null, -1);
		}
        return Unit.INSTANCE;
	}
}
