package app.loader;

import java.util.List;

import app.organization.OrganizationList;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ListLoadContinuation extends Lambda implements Function2 {
    public final ProjectLoadState state;
    public final Continuation<List<OrganizationList.OrganizationData>> continuation;

    @Override
    public Object invoke(Object value, Object reason) {
        List<OrganizationList.OrganizationData> result = (List) value;
        ((Number) reason).intValue();
        // The list is stored on the shared state before the continuation runs, so state.organizations is
        // already set when it receives the result.
        state.organizations = result;
        continuation.resumeWith(result);
        return Unit.INSTANCE;
    }
    public ListLoadContinuation(ProjectLoadState state, Continuation<? super List<OrganizationList.OrganizationData>> continuation) {
        super(2);
        this.state = state;
        this.continuation = (Continuation<List<OrganizationList.OrganizationData>>) continuation;
    }
}
