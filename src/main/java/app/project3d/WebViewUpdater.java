/*
 * Handles each cloud project state for BrasaRo3dFragment by showing exactly one of three views,
 * then loads the project page into the web view at most once. The fragment's isAccuracyPanelShown
 * flag marks the page as loaded: it is set only after loadUrl, so later state changes skip
 * loading, while a missing URL leaves it false and the next update tries again. The URL is the
 * cloud project's viewer URL when one exists, otherwise the local project's share URL.
 */
package app.project3d;

import android.webkit.CookieManager;

import net.openid.appauth.AuthState;

import androidx.lifecycle.AndroidViewModel;

import urls.AccountUrls;
import app.cloud.projects.ProjectsApi;
import cloud.CloudProject;
import app.prefs.AppPreferences;
import app.project.CloudModel;
import logging.Logger2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import checks.Preconditions2;
import kotlin.Unit;
import java.util.Objects;

public final class WebViewUpdater extends Lambda implements Function1 {
  public final BrasaRo3dFragment fragment;

  public WebViewUpdater(BrasaRo3dFragment fragment) {
    super(1);
    this.fragment = fragment;
  }

  @Override
  public Object invoke(Object o) {
    ProjectsApi.ProjectState projectState = (ProjectsApi.ProjectState) o;
    // null and UNKNOWN both show the unknown-state view; 0 is VISIBLE and 4 is INVISIBLE, so the
    // hidden views keep their layout space.
    if (projectState == null || projectState == ProjectsApi.ProjectState.UNKNOWN) {
      this.fragment.getBinding().webview.setVisibility(4);
      this.fragment.getBinding().unknownStateView.setVisibility(0);
      this.fragment.getBinding().waitingForCapacityView.setVisibility(4);
    } else if (projectState == ProjectsApi.ProjectState.WAITING_FOR_CAPACITY) {
      this.fragment.getBinding().webview.setVisibility(4);
      this.fragment.getBinding().unknownStateView.setVisibility(4);
      this.fragment.getBinding().waitingForCapacityView.setVisibility(0);
    } else {
      // Every state other than null, UNKNOWN and WAITING_FOR_CAPACITY shows the web view.
      this.fragment.getBinding().webview.setVisibility(0);
      this.fragment.getBinding().unknownStateView.setVisibility(4);
      this.fragment.getBinding().waitingForCapacityView.setVisibility(4);
    }
    if (!this.fragment.isAccuracyPanelShown) {
      CloudModel cloudModelInt = this.fragment.getViewModel()
          .cloudModel;
      CookieManager manager = null;
      // A missing cloud model fails here through throwUninitialized, before any loading.
      if (cloudModelInt == null) {
        Preconditions2.throwUninitialized("cloudModel");
        throw null;
      }
      String projectUrl;
      if (cloudModelInt.hasCloudProject()) {
        CloudProject cloudProject = cloudModelInt.cloudProject;
        // A null cloudProject yields no URL, so nothing is loaded on this update.
        projectUrl = cloudProject != null ? cloudProject.viewerUrl : null;
      } else {
        projectUrl = cloudModelInt.localProject.shareUrl;
      }
      if (projectUrl != null) {
        this.fragment.getBinding().webview.getSettings().setJavaScriptEnabled(true);
        AndroidViewModel viewModel = this.fragment.getViewModel();
        Objects.requireNonNull(viewModel);
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // With saved auth state, the access token is set as a cookie for the account base URL
        // before loading, and third-party cookies are allowed for the web view; without it,
        // neither is set.
        AuthState authState =
            AppPreferences.instance.getAuthState(viewModel.getApplication().getApplicationContext());
        if (authState != null) {
          instance.setCookie(AccountUrls.HTTPS_ACCOUNT_BASE,
              new StringBuilder("pix4d-access-token=").append(authState.getAccessToken()).toString());
          manager = instance;
        }
        if (manager != null) {
          manager.setAcceptThirdPartyCookies(this.fragment.getBinding().webview, true);
        }
        this.fragment.getBinding().webview.loadUrl(projectUrl);
        BrasaRo3dFragment fragmentInt = this.fragment;
        fragmentInt.isAccuracyPanelShown = true;
        Logger2.instance.debug(Intrinsics.stringPlus("Webview loaded with url ", projectUrl));
      }
    }
    return Unit.INSTANCE;
  }
}
