/*
 * Shows the site list as a dialog over a host Activity that must also be a ViewModelStoreOwner and
 * a LifecycleOwner, since onCreate casts it to both. onCreate looks up the views, takes a
 * SiteListViewModel scoped to the host, hands it the SiteListData and its list, and subscribes
 * three observers that post their work to the host's UI thread. Button clicks and search edits
 * flow into the view model, and its adapter, cancel and add-site LiveData flow back through those
 * observers. Immersive mode is reapplied on create, on regaining focus and on show.
 */
package sitelist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import app.dialog.DialogActionClickListener;

import app.gcp3.SitesAdapter;

import app.newsite.NewSiteDialog;

import app.ixtanix.FixedSizeDialog;

import util.WindowUtils;


import java.util.ArrayList;
import java.util.Objects;
import android.view.WindowManager;

public class SiteListActivity extends FixedSizeDialog {


    public SiteListViewModel viewModel;
    public TextView cancelButton;
    public ImageView addSiteButton;
    public RecyclerView sitesRecycler;
    public EditText searchEdit;
    /**
     * Used as the view model scope, the lifecycle for the observers and the thread target for
     * their UI work.
     */
    public Activity hostActivity;
    public NewSiteDialog sitesAdapter;
    public SiteListData sitesData;
    public static final int DEFAULT_FLAG = 0;

    /**
     * siteListData supplies the sites, the preselected site and the selection listener, all read
     * in onCreate.
     */
    public SiteListActivity(Activity activity, SiteListData siteListData) {
        super(activity);
        hostActivity = activity;
        sitesData = siteListData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_sites_list);
        WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);
        cancelButton = (TextView) findViewById(R.id.textView_sites_list_cancel);
        addSiteButton = (ImageView) findViewById(R.id.imageView_sites_list_add_site);
        sitesRecycler = (RecyclerView) findViewById(R.id.recyclerview_sites_list);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar_sites_list);
        searchEdit = (EditText) findViewById(R.id.edittext_upload_search);
        addSiteButton = (ImageView) findViewById(R.id.imageView_sites_list_add_site);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_sites_list);
        // Scoping to the host activity returns the same view model on every showing of this
        // dialog.
        SiteListViewModel siteListViewModel = new ViewModelProvider((ViewModelStoreOwner) hostActivity).get(SiteListViewModel.class);
        this.viewModel = siteListViewModel;
        // No site selected: clear any selection left in an existing adapter
        if (this.sitesData.selectedSite == null) {
            SitesAdapter sitesAdapter = siteListViewModel.sitesLiveData.getValue();
            if (sitesAdapter != null) {
                sitesAdapter.selectedSite = null;
            }
        }
        // Each button carries its SiteAction, ADD_NEW_SITE or CANCEL, into a
        // DialogActionClickListener.
        this.addSiteButton.setOnClickListener(new DialogActionClickListener(this, this.addSiteButton, SiteListViewModel.SiteAction.ADD_NEW_SITE, 1));
        this.cancelButton.setOnClickListener(new DialogActionClickListener(this, this.cancelButton, SiteListViewModel.SiteAction.CANCEL, 1));
        this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        SiteListViewModel vm = this.viewModel;
        SiteListData data = this.sitesData;
        Objects.requireNonNull(vm);
        // Defaults the list to empty so the SEARCH and ADD_NEW_SITE actions always find a list.
        if (data.sites == null) {
            data.sites = new ArrayList<>();
        }
        // sitesData must be set before showSites runs, because showSites reads its selectedSite.
        vm.sitesData = data;
        SiteListViewModel.SiteSelectListener siteSelectListener = data.siteListener;
        vm.siteListener = siteSelectListener;
        // Builds the adapter on first use or refreshes the existing one with this showing's sites.
        vm.showSites(data.sites);

        // Observers are tied to the host activity's lifecycle, not to this dialog.
        LifecycleOwner hostActivityLifecycle = (LifecycleOwner) hostActivity;
        // The view model outlives each showing: observers of earlier showings are dropped, and the
        // close and add events they handled are cleared (null and false are ignored), so they do
        // not close this showing or open the new-site dialog again.
        this.viewModel.sitesLiveData.removeObservers(hostActivityLifecycle);
        this.viewModel.cancelEvent.removeObservers(hostActivityLifecycle);
        this.viewModel.addSiteEvent.removeObservers(hostActivityLifecycle);
        this.viewModel.cancelEvent.setValue(Boolean.FALSE);
        this.viewModel.addSiteEvent.setValue(null);
        // Subscribing after the resets means the new observers get the current adapter and the
        // reset cancel and add values instead of stale events.
        this.viewModel.sitesLiveData.observe(hostActivityLifecycle, new SiteListObserver(this, 0));
        this.viewModel.cancelEvent.observe(hostActivityLifecycle, new BooleanObserver(this, 0));
        this.viewModel.addSiteEvent.observe(hostActivityLifecycle, new ResultObserver(this, 0));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies immersive mode each time the window gains focus.
        if (hasFocus) {
            WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);
        }
    }

    @Override
    public void show() {
        // Show while not focusable, then make the window focusable again
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersiveMode(getWindow().getDecorView(), true);
        // Immersive mode is set on the decor view before this flag is cleared, so it is in place
        // before the window can take focus.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
