package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;

import analytics.AppScreen;
import analytics.UserAction;
import androidx.fragment.app.x0_2;
import app.account2.AccountViewModel;
import app.actions.DismissHandler;
import app.actions.EventLogger;
import app.actions.ResultCache;
import app.actions.TaskCallback;
import app.auth.AuthManager;
import app.gcp.CalibrationViewModel;
import app.prefs.AppPreferences;
import callbacks.ActionListener;
import checks.Preconditions2;
import com.gardelio.adapters.RenteLixImageRecyclerViewAdapter;
import com.gardelio.views.TouchImageView;
import display.DisplayEvents;
import logging.Logger2;
import messaging.DisplayedMessage;
import queries.QueryMappers;
import transport.EventContext;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * One class serves four callback interfaces. Each method casts owner and argument to the types it
 * needs, so calling a method on an instance built for another purpose throws ClassCastException.
 */
public final class CallbackAdapter implements EventDatabase.CursorMapper, ActionListener, TouchImageView.MatrixChangeListener, AuthManager.TokenRefreshCallback {
    public final Object owner;
    public final Object argument;

    public CallbackAdapter(Object owner, Object argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void onTokenRefreshed(boolean success, String tokenOrError) {
        AccountViewModel accountViewModel = (AccountViewModel) this.owner;
        AppScreen appScreen = (AppScreen) this.argument;
        Preconditions2.checkNotNull(accountViewModel, "this$0");
        Preconditions2.checkNotNull(appScreen, "$uiContext");
        // On success the second argument is stored as the user email. On failure its value is
        // ignored.
        if (success) {
            accountViewModel.userEmail = tokenOrError;
            accountViewModel.authState.l(AccountViewModel.AccountState.PRIVACY);
        } else {
            Logger2.tree.log("Login Workflow: authorizeAndLogin launched from account dialog - Privacy row", new Object[0]);
            AuthManager authManager = AuthManager.INSTANCE;
            Context applicationContext = accountViewModel.getAppContext().getApplicationContext();
            Objects.requireNonNull(authManager);
            // The local session is logged out before the login flow is launched again, and only
            // then does the state become LOG_IN.
            AppPreferences.INSTANCE.logout(applicationContext);
            accountViewModel.performAction(UserAction.LOGIN, appScreen);
            accountViewModel.authState.l(AccountViewModel.AccountState.LOG_IN);
        }
    }

    /**
     * Reports whether any event row references the context, and returns FALSE when the context has
     * no id.
     */
    @Override
    public Object apply(Object object) {
        EventDatabase eventDatabase = (EventDatabase) this.owner;
        EventContext eventContext = (EventContext) this.argument;
        Long contextId = eventDatabase.getContextId((SQLiteDatabase) object, eventContext);
        if (contextId == null) {
            return Boolean.FALSE;
        }
        SQLiteDatabase database = eventDatabase.getDatabase();
        // The id is bound as a string parameter rather than concatenated into the SQL.
        String[] strArr = {contextId.toString()};
        // LIMIT 1 is enough because only the existence of a row matters, not the count.
        return (Boolean) EventDatabase.tryWithCursor(database.rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", strArr), QueryMappers.HAS_ROWS);
    }

    @Override
    public void onMatrixChanged(Matrix newMatrix) {
        RenteLixImageRecyclerViewAdapter renteLixImageRecyclerViewAdapter = (RenteLixImageRecyclerViewAdapter) this.owner;
        RenteLixImageRecyclerViewAdapter.ImageViewHolder imageViewHolder = (RenteLixImageRecyclerViewAdapter.ImageViewHolder) this.argument;
        Preconditions2.checkNotNull(renteLixImageRecyclerViewAdapter, "this$0");
        Preconditions2.checkNotNull(imageViewHolder, "$holder");
        // Placement is recomputed from the view model on every matrix change, not derived from
        // newMatrix.
        RenteLixImageRecyclerViewAdapter.updateMarkPosition(imageViewHolder, renteLixImageRecyclerViewAdapter, CalibrationViewModel.getPlacementFor(renteLixImageRecyclerViewAdapter.viewModel, null, imageViewHolder.e(), 1), false);
    }

    @Override
    public void run() {
        DismissHandler dismissHandler = (DismissHandler) this.owner;
        DisplayEvents.DismissReason dismissReason = (DisplayEvents.DismissReason) this.argument;
        EventLogger eventLogger = dismissHandler.eventLogger;
        DisplayedMessage message = dismissHandler.message;
        Objects.requireNonNull(eventLogger);
        // Test messages skip the id lookup and dismiss logging. Cache entries are still notified
        // for every message.
        if (!message.metadata.isTest) {
            eventLogger.idSource.getId().addOnSuccessListener(eventLogger.executor, new TaskCallback(eventLogger, message, dismissReason));
            eventLogger.logEvent(message, "fiam_dismiss", false);
        }
        ResultCache resultCache = eventLogger.resultCache;
        // Each cache entry is updated through the cache's executor, not on the calling thread.
        for (ResultCache.MapCache mapCache : resultCache.entries.values()) {
            Executor executor = resultCache.executor;
            Objects.requireNonNull(mapCache);
            executor.execute(new x0_2(mapCache, message, 2));
        }
    }
}
