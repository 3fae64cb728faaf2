/*
 * Holds the state of the new-site flow and runs its actions. onAction stores and validates the
 * typed name, asks for a dismiss, or starts an authenticated create request. The dialog observes
 * state, dismissRequest and nameError to update itself. All three LiveData are set with setValue,
 * so onAction must be called on the main thread.
 */
package app.newsite;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.auth.AuthManager;
import logging.Logger2;
import app.create.ProjectCreateHandler;
import app.site2.SiteData;
import app.sites.CreateProjectCallback;
import app.sites.ProjectCreateRequest;
import app.storage2.NameValidator;
import app.upload3.AuthJsonObjectRequest;

import org.json.JSONObject;

public class NewSiteViewModel extends AndroidViewModel {
   public SiteData site;
   /**
    * The last text received with EDITING_NAME, stored even when it is invalid. CREATE sends this
    * value, not the field's current text.
    */
   public String siteName = "";
   public final MutableLiveData<NewSiteState> state = new MutableLiveData<>();
   public final MutableLiveData<Boolean> dismissRequest = new MutableLiveData<>();
   public final MutableLiveData<String> nameError = new MutableLiveData<>();

   public NewSiteViewModel(Application application) {
      super(application);
   }

   public void onAction(NewSiteAction action, String name) {
      // Skip unchanged names and creating without a name
      if (action == NewSiteAction.EDITING_NAME && siteName.equals(name) || action == NewSiteAction.CREATE && siteName.equals("")) {
         return;
      }
      Logger2.INSTANCE.debug("NewSiteCurrentAction: %s", action.name());
      switch (action) {
         case CANCEL:
            // Each TRUE notifies observers again, because LiveData does not compare old and new
            // values.
            dismissRequest.setValue(Boolean.TRUE);
            break;
         case CREATE: {
            // CREATING is published before the token request starts, so observers see it while the
            // call is in flight.
            state.setValue(NewSiteState.CREATING);
            ProjectCreateRequest request = new ProjectCreateRequest(getApplication().getApplicationContext(), siteName);
            ProjectCreateHandler listener = new ProjectCreateHandler(this);
            CreateProjectCallback callback = new CreateProjectCallback(request, listener);
            JSONObject payload = request.payload;
            String url = request.url;
            Context context = request.context;
            // The token request runs first. AuthJsonObjectRequest then posts the request's payload
            // to its url, and the result reaches callback.
            AuthManager.instance.requestAccessToken(context, new AuthJsonObjectRequest(payload, url, callback));
            break;
         }
         case EDITING_NAME: {
            siteName = name;
            NameValidator.NameError result = NameValidator.checkName(name);
            if (result == NameValidator.NameError.VALID) {
               nameError.setValue(null);
               break;
            }
            nameError.setValue(NameValidator.getErrorMessage(getApplication(), result, NameValidator.NameTarget.SITE));
            break;
         }
         default:
            break;
      }
   }

   public enum NewSiteAction {
      EDITING_NAME,
      CANCEL,
      CREATE
   }

   public enum NewSiteState {
      INITIAL_STATE,
      CREATING,
      CREATE_SUCCESS,
      CREATE_FAILURE
   }
}
