package app.project3d;

import android.webkit.CookieManager;

import androidx.lifecycle.AndroidViewModel;

import urls.AccountUrls;
import app.cloud.projects.ProjectsApi;
import cloudapi.CloudProject;
import app.prefs.AppPreferences;
import app.project.CloudModel;
import logging.Logger2;
import strings.StringPlus;
import functions.Function1;
import lambdas.LambdaBase;
import checks.Preconditions2;
import runtime.Unit;

import java.util.Objects;

public final class WebViewUpdater extends LambdaBase implements Function1 {
  public final BrasaRo3dFragment fragment;

  public WebViewUpdater(BrasaRo3dFragment fragment) {
    super(1);
    this.fragment = fragment;
  }

  @Override
  public Object invoke(Object o) {
    // Exactly one of the web view, unknown-state view and waiting view is visible. A null state is
    // treated as UNKNOWN.
    ProjectsApi.ProjectState projectState = (ProjectsApi.ProjectState) o;
    if (projectState == null || projectState == ProjectsApi.ProjectState.UNKNOWN) {
      this.fragment.getBinding().webview.setVisibility(4);
      this.fragment.getBinding().unknownStateView.setVisibility(0);
      this.fragment.getBinding().waitingForCapacityView.setVisibility(4);
    } else if (projectState == ProjectsApi.ProjectState.WAITING_FOR_CAPACITY) {
      this.fragment.getBinding().webview.setVisibility(4);
      this.fragment.getBinding().unknownStateView.setVisibility(4);
      this.fragment.getBinding().waitingForCapacityView.setVisibility(0);
    } else {
      this.fragment.getBinding().webview.setVisibility(0);
      this.fragment.getBinding().unknownStateView.setVisibility(4);
      this.fragment.getBinding().waitingForCapacityView.setVisibility(4);
    }
    // Until a URL has been loaded, every state change tries again. After the first load the page
    // is not reloaded.
    if (!this.fragment.isAccuracyPanelShown) {
      CloudModel cloudModelInt = this.fragment.getViewModel()
          .cloudModel;
      CookieManager manager = null;
      if (cloudModelInt == null) {
        Preconditions2.throwUninitialized("cloudModel");
        throw null;
      }
      String projectUrl;
      // Cloud projects use the viewer URL, which may be absent. Local projects use their share
      // URL.
      if (cloudModelInt.isCloudProject()) {
        CloudProject cloudProject = cloudModelInt.cloudProject;
        projectUrl = cloudProject != null ? cloudProject.viewerUrl : null;
      } else {
        projectUrl = cloudModelInt.localProject.shareUrl;
      }
      if (projectUrl != null) {
        this.fragment.getBinding().webview.getSettings().setJavaScriptEnabled(true);
        AndroidViewModel viewModel = this.fragment.getViewModel();
        Objects.requireNonNull(viewModel);
        // The cookie is set only when auth state is stored. Without it, no cookie is set and
        // third-party cookies stay off for the web view.
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        net.openid.appauth.b_2 authState =
            AppPreferences.instance.getAuthState(viewModel.getApplication().getApplicationContext());
        if (authState != null) {
          instance.setCookie(AccountUrls.cookieUrl,
              android.support.v4.media.c_2.c("pix4d-access-token=").append(authState.b()).toString());
          manager = instance;
        }
        if (manager != null) {
          manager.setAcceptThirdPartyCookies(this.fragment.getBinding().webview, true);
        }
        this.fragment.getBinding().webview.loadUrl(projectUrl);
        BrasaRo3dFragment fragmentInt = this.fragment;
        fragmentInt.isAccuracyPanelShown = true;
        Logger2.instance.debug(StringPlus.plus("Webview loaded with url ", projectUrl));
      }
    }
    return Unit.INSTANCE;
  }
}
