package app.loader;

import java.util.List;

import app.organization.OrganizationList;
import bi.d_2;
import ii.p_2;
import ji.j_2;
import yh.s_2;

public final class ListLoadContinuation extends j_2 implements p_2 {
    public final ProjectLoadState state;
    public final d_2<List<OrganizationList.OrganizationData>> continuation;

    @Override
    public Object m(Object value, Object reason) {
        List<OrganizationList.OrganizationData> result = (List) value;
        ((Number) reason).intValue();
        // The list is stored on the shared state before the continuation runs, so state.photos is
        // already set when it receives the result.
        state.photos = result;
        continuation.g(result);
        return s_2.a;
    }
    public ListLoadContinuation(ProjectLoadState state, d_2<? super List<OrganizationList.OrganizationData>> continuation) {
        super(2);
        this.state = state;
        this.continuation = (d_2<List<OrganizationList.OrganizationData>>) continuation;
    }
}
