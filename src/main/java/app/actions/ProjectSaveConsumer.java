/*
 * Saves each fetch response through the owning task's view-model repository and starts the save at
 * once, with RequestCallbacks for that response and a log action run on completion and errors
 * passed to ErrorLogger.
 */
package app.actions;

import io.reactivex.internal.operators.completable.CompletableOnErrorComplete;
import completion.LogActions;
import fetch.FetchResponse;
import io.reactivex.functions.Consumer;
import io.reactivex.Completable;

public final class ProjectSaveConsumer implements Consumer {
    public final PendingTask owner;

    public ProjectSaveConsumer(PendingTask pendingTask) {
        this.owner = pendingTask;
    }

    @Override
    public final void accept(Object obj) {
        PendingTask pendingTask = this.owner;
        FetchResponse response = (FetchResponse) obj;
        AccountViewModel accountViewModel = pendingTask.viewModel;
        Completable completion = accountViewModel.repository.save(response)
                .doOnComplete(new RequestCallbacks(accountViewModel, response))
                .doOnComplete(LogActions.ON_COMPLETE)
                .doOnError(ErrorLogger.INSTANCE);
        ErrorFilter errorFilter = ErrorFilter.INSTANCE;
        // Errors accepted by ErrorFilter become completion; the returned subscription is not kept.
        new CompletableOnErrorComplete(completion, errorFilter).subscribe();
    }
}
