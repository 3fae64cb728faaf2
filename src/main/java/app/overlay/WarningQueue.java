/*
 * Keeps up to three distinct warning texts, newest first, and pushes them to the main activity
 * each time one is added. show resolves the text in the current locale for display and in English
 * for the session log, optionally plays a beep, and posts an ActivityDialogTask to the main
 * looper. The messages and timers lists are public, so WarningTimer can clear them.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ar.ArFrameController.ActivityHost;
import app.callbacks.ActivityDialogTask;
import app.pointcloud.ActionRunnable;
import app.prefs.AppPreferences;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;

import logging.Logger2;

import midedex.log.SessionLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import checks.Preconditions2;

import kotlin.collections.CollectionsKt;

public final class WarningQueue {
    public final Context context;

    public final ActivityHost callback;

    public final ArrayList<Warning> messages;

    /**
     * Countdown timers tied to the listed warnings; show cancels them all when it empties the
     * queue.
     */
    public final ArrayList<CountDownTimer> timers;

    public static final class Warning {
        public final String text;

        public Warning(final String text) {
            this.text = text;
        }
    }

    public WarningQueue(@NonNull Context context, @NonNull ActivityHost callback) {
        Preconditions2.checkParameterNotNull(callback, "uiCallback");

		this.context = context;
        this.callback = callback;
        this.messages = new ArrayList<>();
        this.timers = new ArrayList<>();
    }

    public final void show(int stringResId, @Nullable SessionLog sessionLog) {
        String inputText = context.getString(stringResId);
        Preconditions2.checkExpressionNotNull(inputText, "context.getString(messageId)");


        // Don't show the same message twice.
        for (Warning c : messages) {
            // Duplicates are matched on the localized text, so a resource id shown again is
            // ignored while its text is still listed.
            if (Preconditions2.areEqual(c.text, inputText))
                return;
        }

        // Maximum 3 messages at a time.
        if (messages.size() >= 3) {
            // With three warnings showing, all are dropped and every timer is cancelled before
            // the new one is added. A fourth warning therefore leaves only itself.
            for (CountDownTimer t : timers) {
                t.cancel();
            }
            timers.clear();
            messages.clear();
        }

        // Get text in English.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // Only a copy of the configuration is changed, so the context's own locale stays as it
        // was.
        config.setLocale(Locale.ENGLISH);
        Context englishCtx = context.createConfigurationContext(config);
        String englishText = englishCtx.getString(stringResId);
        Preconditions2.checkExpressionNotNull(englishText, "context.createConfigurat\u2026le).getString(resourceId)");


        // Add a new message.
        messages.add(0, new Warning(inputText));
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper != null) {
			new Handler(mainLooper).post(new ActivityDialogTask(this, 5));
		}

        // Log the message.
        if (sessionLog != null) {
            JSONObject warningObj = new JSONObject();
            try {
                JSONObject msgObj = new JSONObject();
                msgObj.put("message", englishText);
                msgObj.put("time", sessionLog.converter.currentTimestamp());
                warningObj.put("warning", msgObj);
            } catch (JSONException e) {
                Logger2.instance.logException(e);
            }
            // If a JSONException occurs, warningObj is still appended as far as it was filled.
            sessionLog.appendToFile(warningObj);
        }

        // Update UI.
        String[] texts = messageTexts();
        // callback must be a MainActivity, otherwise these casts throw ClassCastException.
        Activity act = (Activity) callback;
        String[] stringArr = Arrays.copyOf(texts, texts.length);
        ((MainActivity) act).runOnUiThread(new ActionRunnable(act, stringArr, 1));


        // Sound alert.
        if (AppPreferences.INSTANCE.getBooleanPref(AppPreferences.isWarningSoundEnabled, this.context)) {
            MediaPlayer warningSound = MediaPlayer.create(this.context, R.raw.beep);
            Preconditions2.checkExpressionNotNull(warningSound, "create(context, R.raw.beep)");

            warningSound.start();
            // Each beep gets its own MediaPlayer, which releases itself once playback completes.
            warningSound.setOnCompletionListener(MediaPlayer::release);
        }
    }

    public final void showAll(@NonNull Integer[] messageIds, @Nullable SessionLog sessionLog) {
        for (Integer id : messageIds) {
            // Calls show in order, so the cap applies as ids are added: five distinct ids on an
            // empty queue end as [5th, 4th], since the fourth clears the queue.
            show(id, sessionLog);
        }
    }

    public final String[] messageTexts() {
        ArrayList<String> list = new ArrayList<>();
        for (Warning w : messages) {
            list.add(w.text);
        }

        // Texts come out in queue order, newest first.
        return list.toArray(new String[0]);
    }

}
