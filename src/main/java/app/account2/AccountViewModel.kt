/*
 * Holds the account screen's state as LiveData and loads the signed-in user and their organization
 * on a background coroutine. requestUserInfo turns two callback-based loaders into suspending
 * calls with suspendCoroutine, then posts each result with postValue because it runs on the IO
 * dispatcher. It stops after publishing user info unless the user is EUM-enabled. Otherwise it
 * loads the organization list and picks one organization from cloudModel, which must be assigned
 * before the first call. performAction forwards UI actions to analytics.
 */
package app.account2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import analytics.AppScreen
import analytics.MixpanelEvents
import analytics.UserAction
import app.auth.AuthManager
import app.auth.UserInfoClient
import app.loader.ListLoadContinuation
import app.loader.LocationCheckCallback
import app.loader.ProjectLoadState
import app.organization.OrganizationList
import app.prefs.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import protobuf.NetworkUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AccountViewModel(application: Application) : AndroidViewModel(application)  {
    @JvmField val authState = MutableLiveData(AccountState.NONE)
    @JvmField var accessToken: String? = null
    @JvmField var userInfoRequested: Boolean = false
    @JvmField var organizations = MutableLiveData<List<OrganizationList.OrganizationData>?>()
    @JvmField val selectedOrganization = MutableLiveData<OrganizationList.OrganizationData>()
    @JvmField val userInfo = MutableLiveData<UserInfoClient.UserInfoData?>()
    /**
     * Lateinit, so calling requestUserInfo before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cloudModel: ProjectLoadState

    fun requestUserInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            // Suspends the IO coroutine until the LocationCheckCallback handed to refreshAndReport
            // resumes the continuation with the user data or null.
            val userData = suspendCoroutine<UserInfoClient.UserInfoData?> { continuation ->
                AuthManager.refreshAndReport(cloudModel.context, LocationCheckCallback(continuation, cloudModel))
            }
            userData?.saveToPreferences(getApplication<Application>().applicationContext)
            userInfo.postValue(userData)
            // A null result also stops here, so the !! below only ever sees non-null data.
            if (userData?.isEumEnabled != true) return@launch
            val data = cloudModel
            val organizations = suspendCoroutine<List<OrganizationList.OrganizationData>?> { continuation ->
                if (!NetworkUtils.isNetworkAvailable(data.context)) {
                    // Without a network the organization list resolves to null and the loader is
                    // never created.
                    continuation.resume(null)
                    return@suspendCoroutine
                }
                val organizationList = OrganizationList(data.context)
                @Suppress("UNCHECKED_CAST")
                organizationList.loadOrganizations(ListLoadContinuation(data, continuation) as Function2<List<OrganizationList.OrganizationData>?, Int, Unit>)
            }
            val data2 = cloudModel
            val user = userData!!
            // Choice order: the organization saved in preferences, then the user's defaultOrg,
            // then the first entry. For example, if the saved uuid is not in the list but
            // defaultOrg is, the default wins. This searches cloudModel's organizations, not the
            // list just loaded.
            val prefOrganization = AppPreferences.INSTANCE.getOrganization(data2.context)
            var match = prefOrganization?.let { pref ->
                data2.organizations?.find { photo -> photo.uuid == pref.uuid }
            }
            if (match == null) {
                match = data2.organizations?.find { it.uuid == user.defaultOrg }
            }
            if (match == null) {
                // Throws if organizations is null or empty.
                match = data2.organizations!!.get(0)
            }
            match?.open(data2.context)
            selectedOrganization.postValue(match)
            // Publishes the freshly loaded list, which is null when offline.
            this@AccountViewModel.organizations.postValue(organizations)
        }
    }

    fun performAction(action: UserAction, screen: AppScreen) {
        // Creates a new analytics object for every event.
        MixpanelEvents().sendUiEvent(action, screen, getApplication<Application>().applicationContext)
    }

    enum class AccountState {
        NO_INTERNET,
        SIGN_UP, LOG_IN, LOG_OUT, ORGANIZATIONS, PRIVACY, DELETE, NONE
    }
}
