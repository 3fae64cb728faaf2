/*
 * Builds and shows an upload failure alert from UploadFailureData and reports the choice through
 * ChoiceCallback: false for OK and true for try again. show reads the stored message as JSON to
 * find details, falls back to a name array, and prefixes a positive error code. When retry and the
 * timer are both allowed, a RetryCountdownTimer relabels the try again button each second and
 * clicks it after five seconds. buildErrorDetails is a separate static helper that turns a
 * validation result into a JSON-like string of the shape show reads.
 */
package app.dialog;

import protobuf.NetworkUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.WindowManager;

import app.actions.EventFactory;
import app.storage2.ProjectFiles;
import app.uploaddialog.UploadFailureData;

import com.gardelio.R;

import util.WindowUtils;
import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an upload failure with an OK button and, when retry is allowed, a try again button. The
 * choice is reported once through ChoiceCallback.
 */
public class FailedUploadDialog {
    /**
     * Stays null unless show starts the retry countdown; both button handlers cancel it before
     * reporting, so the timer cannot click after a choice.
     */
    public CountDownTimer countDownTimer = null;
    public Context context;
    public String message;
    public int code;
    public ChoiceCallback callback;
    public AlertDialog dialog;
    public boolean canRetry;
    public boolean countdownEnabled;

    public interface ChoiceCallback {
        void onChoice(boolean retry);
    }

    public FailedUploadDialog(Context context, UploadFailureData uploadFailureData, ChoiceCallback callback) {
        Logger2.logger.logFormat("Making FailedUploadAlertDialog with message %s",
                uploadFailureData.message);
        this.context = context;
        this.message = uploadFailureData.message;
        this.code = uploadFailureData.errorCode;
        this.callback = callback;
        this.canRetry = uploadFailureData.retry;
        // The timer also needs retry, since it works by clicking the try again button, which is
        // only added when canRetry is set.
        this.countdownEnabled = uploadFailureData.retry && uploadFailureData.withTimer;
    }

    public static String buildErrorDetails(Context context, ProjectFiles.ValidationResult validationResult, boolean multiUpload) {
        String details = "";
        switch (validationResult) {
            case MULTI_UPLOAD_RESUMED:
                details = context.getResources().getString(R.string.project_upload_multi_already_in_resume_state);
                break;

            case MULTI_UPLOAD_UPLOADED:
                details = context.getResources().getString(R.string.project_upload_multi_already_uploaded);
                break;

            case MULTI_UPLOAD_MIXED_SOURCE:
                details = context.getResources().getString(R.string.project_upload_multi_mix_RTK);
                break;
            case NO_INTERNET:
                details = context.getResources().getString(R.string.general_no_internet);
                break;
            case NOT_ENOUGH_IMAGES:
                if (multiUpload){
                    details = context.getResources().getString(R.string.project_upload_multi_not_enough_image);
                }else{
                    details = context.getResources().getString(R.string.project_upload_not_enough_images);
                }
                break;

            case MULTI_UPLOAD_MARKINGS:
                details = context.getResources().getString(R.string.project_upload_multi_markings);
                break;
            default:
                break;
        }

        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again; details of It's becomes {details:'It\'s'}. Unlisted results give
        // {details:''}.
        return String.format("{details:'%s'}", details.replace("\\", "\\\\").replace("'", "\\'"));
    }

    public void show() {
		String dialogTitle;
		String dialogMessage;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
		dialogTitle = NetworkUtils.isNetworkAvailable(context) ? context.getString(R.string.project_upload_error_unable)
				: context.getString(R.string.general_no_internet_dialog_title);
		builder.setTitle(dialogTitle);

		// Without a network the JSON message is ignored and a fixed no internet text is shown.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			dialogMessage = context.getString(R.string.general_no_internet_dialog_message);
		} else {
			String details = context.getString(R.string.project_upload_error_no_details);
			try {
				JSONObject jsonObject = new JSONObject(message);
				details = jsonObject.getString("details");
			} catch (JSONException e) {
				Logger2.logger.logException(e);
			}

			// Reaching the no details text, through a parse failure, a missing key or that exact
			// value, triggers the name array fallback; names a and b give details of a. b. with a
			// trailing space.
			if (details.equals(context.getString(R.string.project_upload_error_no_details))) {
				try {
					JSONObject jsonObject = new JSONObject(message);
					JSONArray nameArray = jsonObject.getJSONArray("name");
					if (nameArray.length() != 0) {
						details = "";
						for (int i = 0; i < nameArray.length(); i++) {
							details += nameArray.get(i) + ". ";
						}
					}
				} catch (JSONException e) {
					Logger2.logger.logException(e);
				}
			}
			// A code of 500 yields the prefix text, then (code 500). and a line break, then the
			// details; zero or negative codes show only the details.
			dialogMessage = (code > 0
					? context.getString(R.string.project_upload_error_prefix) + "(code " + code + ").\n"
					: "")
					+ details;
		}
		builder.setMessage(dialogMessage);

		dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.general_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int which) {
						// Each button dims itself and acts 300 ms later, cancelling any countdown
						// before reporting and dismissing.
						EventFactory.dimButton(dialog, which, 0.4f).postDelayed(new Runnable() {
							@Override
							public void run() {
                                if (countDownTimer != null) countDownTimer.cancel();
								callback.onChoice(false);
								dialogInterface.dismiss();
							}
						}, 300);
					}
				});

		if (canRetry) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.general_try_again),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialogInterface, final int which) {
							EventFactory.dimButton(dialog, which, 0.4f).postDelayed(new Runnable() {
								@Override
								public void run() {
                                    if (countDownTimer != null) countDownTimer.cancel();
									callback.onChoice(true);
									dialogInterface.dismiss();
								}
							}, 300);
						}
					});
		}

		// The window stays unfocusable while it is shown and styled, and focus is allowed again
		// only after the styling below.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		// Back presses and outside taps cannot close it, so the user ends it through a button.
		dialog.setCancelable(false);
		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.colorAccent));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
		WindowUtils.applyDialogStyle(dialog);

		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (countdownEnabled) {
            countDownTimer = new RetryCountdownTimer(this, 5000, 1000);
            countDownTimer.start();
        }
    }
}
