package app.actions;

import completables.FilteredCompletion;
import completion.LogActions;
import fetch.FetchResponse;
import functions.ValueConsumer;
import reactive.CompletionStream;

public final class ProjectSaveConsumer implements ValueConsumer {
    public final PendingTask owner;

    public ProjectSaveConsumer(PendingTask pendingTask) {
        this.owner = pendingTask;
    }

    @Override
    public final void accept(Object obj) {
        PendingTask pendingTask = this.owner;
        FetchResponse response = (FetchResponse) obj;
        AccountViewModel accountViewModel = pendingTask.viewModel;
        // Saves the response, then runs the account callbacks and the completion log. Errors are
        // logged before passing through ErrorFilter.
        CompletionStream completion = accountViewModel.repository.save(response)
                .doOnComplete(new RequestCallbacks(accountViewModel, response))
                .doOnComplete(LogActions.ON_COMPLETE)
                .doOnError(ErrorLogger.INSTANCE);
        ErrorFilter errorFilter = ErrorFilter.INSTANCE;
        // The subscription is not kept, so the save cannot be cancelled from here.
        new FilteredCompletion(completion, errorFilter).subscribe();
    }
}
