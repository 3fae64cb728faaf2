package project;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import app.project.CloudModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Second step of an upload: the user's organization is read again and stored. A reader may not
 * upload (UNAUTHORIZED_ROLE); any other role, or no organization, goes on to the licence check.
 */
public final class OrganizationLicenseCallback implements Function2<OrganizationList.OrganizationData, Integer, Unit> {
    public final CloudModel model;
    public final Continuation<BrasaRoViewModel.ViewState> continuation;

    @SuppressWarnings("unchecked")
    public OrganizationLicenseCallback(CloudModel model, Continuation<? super BrasaRoViewModel.ViewState> continuation) {
        this.model = model;
        this.continuation = (Continuation<BrasaRoViewModel.ViewState>) continuation;
    }

    @Override
    public Unit invoke(OrganizationList.OrganizationData organization, Integer code) {
        AppPreferences.INSTANCE.saveOrganization(organization, model.context);
        if (organization != null && organization.role == OrganizationList.Role.READER) {
            continuation.resumeWith(BrasaRoViewModel.ViewState.UNAUTHORIZED_ROLE);
        } else {
            continuation.resumeWith(BrasaRoViewModel.ViewState.LOADING_LICENSE);
        }
        return Unit.INSTANCE;
    }
}
