/*
 * Binds an upload view model, shared with the hosting activity, to a fixed-size form for uploading
 * one or more projects. onCreate looks up the views and routes every tap, switch change and drag
 * to the view model as an UploadAction. It then seeds an UploadDialogState in one of three ways:
 * resuming a single project already in CREATED state, starting a single project fresh, or starting
 * several projects as new datasets. After that it starts either the site localization load or the
 * nearest-site lookup and subscribes to the view model's LiveData. bindState redraws the whole
 * form from one state snapshot whenever state changes or the orientation changes. Observers use
 * the activity as lifecycle owner, so they are removed in onStop and before being added again in
 * onCreate.
 */
package app.ui.actions;

import uploadscreen.UploadViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import app.crs2.CrsPair;
import app.core.ThreadJsonAdapter;
import app.dialog.FailedUploadDialog;
import app.dialog2.CreditsDialog;
import app.dialog4.SwitchTintColors;
import app.dialogs.OutputCrsDialog;
import app.dialogs.OutputDialog;
import app.gcp2.GcpCollectionMetadata;
import app.lists.ListUpdater;
import app.format.Formats;
import app.gcp3.LicenseAdapter;
import app.gcp4.GcpFiles;
import app.geo.AxisUnit;
import logging.Logger;
import app.auth.AuthManager;
import processing.PreflightResult;
import app.project2.ProjectMetadata;
import app.cloud.projects.ProjectsApi;
import app.cloud.projects.ProjectStateProperties;
import app.actions.FileCleanupCallbacks;
import app.actions.RequestCallbacks;
import app.ixtanix.FixedSizeDialog;
import sitelist.SiteListActivity;
import app.site.PositionStats;
import app.sites.RemoteSitesListCallback;
import app.sites.RemoteSitesLoader;
import app.sites.Site;
import app.storage2.ProjectFiles;
import app.upload.UploadSummary;
import app.upload.ProjectUploader;
import app.uploaddialog.CrsTabData;
import app.uploaddialog.MarkingTabData;
import app.uploaddialog.JalneRaTabData;
import app.uploaddialog.SiteTabData;
import app.uploaddialog.UploadCloudPermissionData;
import app.uploaddialog.UploadData;
import app.uploaddialog.UploadDialogState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadDialog extends FixedSizeDialog {

    public static final int ZERO = 0;
    /**
     * Child dialogs are created only by the LiveData observers in onCreate and stay null until
     * their observer first fires, which is why dismissDialogs and applyOrientation check each one
     * for null.
     */
    public SiteListActivity sitesDialog;
    public OutputCrsDialog siteDialog;
    public Activity activity;
    public OutputDialog outputDialog;
    public FailedUploadDialog failedUploadDialog;
    public CreditsDialog progressDialog;
    public TextView titleText;
    public TextView uploadButton;
    public TextView cancelButton;
    public TextView creditsText;
    public TextView projectNameText;
    public TextView progressText;
    public TextView chooseSiteText;
    public TextView chooseSiteTitle;
    public TextView chooseSiteSubTitle;
    public TextView chooseSiteDescription;
    public TextView cloudProcessingOptionText;
    public TextView loadingLicensesText;
    public TextView csTitle;
    public TextView csDescription;
    public TextView localizationCsSeparator;
    public TextView jalneRaTitle;
    public TextView jalneRaDescription;
    public TextView jalneRaOptional;
    public TextView creditsBalanceTitle;
    public TextView creditsBalanceDescription;
    public RecyclerView licensesList;
    public ProgressBar progressBar;
    public ProgressBar licensesProgressBar;
    public ProgressBar sitesLoadProgressBar;
    public ConstraintLayout chooseSiteLayout;
    public ConstraintLayout dsmOrthoLayout;
    public Switch dsmSwitch;
    public Switch orthoSwitch;
    public Button newDatasetButton;
    public Button assignToButton;
    public ImageView chooseSiteArrow;
    public ImageView csRightArrow;
    public ImageView jalneRaRightArrow;
    public ImageView cloudInfoIcon;
    public ImageView creditsIcon;
    public ConstraintLayout csLayout;
    public ConstraintLayout jalneRaLayout;
    /**
     * Set in onCreate and null before it; onStop checks it before removing observers.
     */
    public UploadViewModel viewModel;
    /**
     * Projects and cloud permission data from the caller, copied into the view model in onCreate.
     * Every seeding branch reads projectsArrayList.get(0), so the list must hold at least one
     * project.
     */
    public UploadData uploadRequest;
    public ConstraintLayout creditsLayout;
    public TextView markingPointCollectionName;
    public TextView markingCountText;
    public TextView markingSeparator;
    public ConstraintLayout markingLayout;
    /**
     * Becomes true only as the last step of onCreate, after all observers are attached;
     * dismissDialogs does nothing while it is false.
     */
    public Boolean initialized = false;

    /**
     * Held so bindState can change topToBottom on every bind; the params only take effect once
     * they are passed back through setLayoutParams.
     */
    public ConstraintLayout.LayoutParams layoutParams;

    /**
     * Only stores the arguments; views, listeners and the view model are set up in onCreate when
     * the dialog is first shown.
     */
    public UploadDialog(Activity activity, UploadData uploadRequest) {
        super(activity);
        this.activity = activity;
        this.uploadRequest = uploadRequest;
    }

    /**
     * Does nothing until onCreate has finished (initialized is set last there) or when the flag is
     * false. Otherwise it closes every child dialog this one may have opened, then this dialog.
     * For failedUploadDialog only its inner AlertDialog is dismissed, and only if it exists.
     */
    public void dismissDialogs(Boolean launchDialogBtn) {
        // Because && short-circuits, the Boolean argument is only unboxed once initialized is
        // true, and it must not be null at that point.
        if(initialized && launchDialogBtn) {
            if (sitesDialog != null) {
                sitesDialog.dismiss();
            }

            if (outputDialog != null) {
                outputDialog.dismiss();
            }

            if (siteDialog != null) {
                siteDialog.dismiss();
            }

            if (siteDialog != null) {
                siteDialog.dismiss();
            }

            if (failedUploadDialog != null) {
                AlertDialog alertDialog = failedUploadDialog.dialog;
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Dismissing this dialog runs its onStop, which removes the view model observers tied
            // to the activity.
            dismiss();
        }
    }

    /**
     * Pairs the disabled state with a dimmed look: alpha 0.4 when off and full opacity when on. In
     * bindState a later call on the same view overrides an earlier one, so the order of calls
     * decides the final state.
     */
    public void setEnabledWithAlpha(View view, boolean enabled) {
        view.setAlpha(enabled ? 1f : 0.4f);
        view.setEnabled(enabled);
    }

    /**
     * Taps on target go to a FadeClickListener built from this dialog, the view to highlight and
     * the action. Each row and its arrow pass the same arrow as highlighted, so tapping either one
     * gives the same feedback.
     */
    public final void setActionClickListener(View target, View highlighted, UploadViewModel.UploadAction action) {
        target.setOnClickListener(new FadeClickListener(this, highlighted, action));
    }

    /**
     * Rebuilds the whole form from one snapshot instead of applying changes, so it can run any
     * number of times, from the state observer and from applyOrientation. The steps run in order,
     * and later enable or visibility calls on a view replace earlier ones. For example,
     * orthoSwitch is first set from isUploading alone and then set again from isDsm &&
     * !isUploading.
     */
    public final void bindState(UploadDialogState state) {
        if (state == null) return;
        // A resumed upload shows the resume label on the same button.
        uploadButton.setText(activity.getString(state.isResuming ? R.string.project_upload_resume : R.string.project_upload));

        // While an upload runs, everything interactive is dimmed and disabled first. Narrower
        // rules further down set csLayout, csRightArrow, uploadButton, orthoSwitch and
        // jalneRaLayout again, and those later calls decide their final state.
        setEnabledWithAlpha(newDatasetButton, !state.isUploading);
        setEnabledWithAlpha(assignToButton, !state.isUploading);
        setEnabledWithAlpha(csRightArrow, !state.isUploading);
        setEnabledWithAlpha(uploadButton, !state.isUploading);
        setEnabledWithAlpha(dsmSwitch, !state.isUploading);
        setEnabledWithAlpha(orthoSwitch, !state.isUploading);
        setEnabledWithAlpha(csLayout, !state.isUploading);
        setEnabledWithAlpha(chooseSiteLayout, !state.isUploading);
        setEnabledWithAlpha(chooseSiteArrow, !state.isUploading);
        setEnabledWithAlpha(jalneRaRightArrow, !state.isUploading);
        setEnabledWithAlpha(jalneRaLayout, !state.isUploading);
        setEnabledWithAlpha(dsmOrthoLayout, !state.isUploading);
        setEnabledWithAlpha(licensesList, !state.isUploading);
        setEnabledWithAlpha(markingLayout, !state.isUploading);
        setEnabledWithAlpha(markingSeparator, !state.isUploading);
        setEnabledWithAlpha(markingPointCollectionName, !state.isUploading);
        setEnabledWithAlpha(markingCountText, !state.isUploading);
        setEnabledWithAlpha(creditsLayout, !state.isUploading);
        setEnabledWithAlpha(csLayout, !state.isUploading);
        setEnabledWithAlpha(csRightArrow, !state.isUploading);

        // These are hidden here; the site section below sets their final visibility from the
        // loading flags.
        chooseSiteArrow.setVisibility(View.INVISIBLE);
        sitesLoadProgressBar.setVisibility(View.INVISIBLE);
        chooseSiteArrow.setVisibility(View.INVISIBLE);

        // Exactly one dataset button looks selected: the chosen mode gets the blue background and
        // bold type, the other gets gray and regular type.
        newDatasetButton.setBackgroundResource(state.isNewDataset ? R.drawable.rectangle_blue : R.drawable.rectangle_gray_new_dataset);
        assignToButton.setBackgroundResource(state.isNewDataset ? R.drawable.rectangle_gray : R.drawable.rectangle_blue_assign_to);

        newDatasetButton.setTypeface(state.isNewDataset ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        assignToButton.setTypeface(state.isNewDataset ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

        // The site picker only applies when assigning to an existing site, so it is hidden for a
        // new dataset. INVISIBLE keeps its space, and the description's visibility is set again in
        // the site section.
        chooseSiteText.setVisibility(state.isNewDataset ? View.INVISIBLE : View.VISIBLE);
        chooseSiteLayout.setVisibility(state.isNewDataset ? View.INVISIBLE : View.VISIBLE);
        chooseSiteDescription.setVisibility(state.isNewDataset ? View.INVISIBLE : View.VISIBLE);

        // Credits text sits below the licenses list for a new dataset, below the site description otherwise
        layoutParams.topToBottom = state.isNewDataset? licensesList.getId() : chooseSiteDescription.getId();
        // Reassigning the params is what applies the new anchor; changing topToBottom alone does
        // not move the view.
        creditsText.setLayoutParams(layoutParams);

        titleText.setText(state.title);
        projectNameText.setText(state.subTitle);
        progressText.setText(state.filesNumberDescription);
        // The bar only changes when the state carries progress; otherwise it keeps its last max
        // and value. With 120 local images and 30 uploaded, max 120 and progress 30 fill a quarter
        // of the bar.
        if (state.uploadProgress != null) {
            progressBar.setMax(state.uploadProgress.totalLocalImagesCount);
            progressBar.setProgress(state.uploadProgress.imagesUploadedCount);
        }

        // Ortho depends on DSM: it shows checked only when both flags are set, and it can be
        // toggled only while DSM is on and no upload runs. With isDsm false and isOrtho true the
        // switch shows off and is disabled.
        dsmSwitch.setChecked(state.isDsm);
        orthoSwitch.setChecked(state.isDsm && state.isOrtho);
        setEnabledWithAlpha(orthoSwitch, state.isDsm && !state.isUploading);

        // CS dialog
        CrsTabData crsTabData = state.crsTabData;
        JalneRaTabData localizationTabData = state.jalneRaTabData;
        // The CRS row exists only for marking or RTK projects. Otherwise the row is GONE and takes
        // no space; the separator's visibility set here is replaced at the end by the marking
        // check.
        boolean isAtLeastOneCsVisible = crsTabData.isMarkingProject || crsTabData.isRtkProject;

        if (!isAtLeastOneCsVisible) {
            localizationCsSeparator.setVisibility(View.GONE);
            csLayout.setVisibility(View.GONE);
        } else {
            Context applicationContext = activity.getApplicationContext();
            // A marking project is never auto-detected. Otherwise the CRS counts as auto-detected
            // when an RTK project has no formatted CRS, when a local localization is selected, or
            // when assigning to a cloud site that carries its own localization. For example, an
            // RTK project with formatCrs null and no localization gives true and shows the
            // auto-detected title.
            boolean isCrsAutoDetected = !crsTabData.isMarkingProject
                    && ((crsTabData.isRtkProject && crsTabData.formatCrs(applicationContext) == null)
                    || localizationTabData.jalneRaSelected != null
                    || (localizationTabData.jalneRaForCloudSite != null && !state.isNewDataset));
            if (isCrsAutoDetected) {
                csTitle.setText(R.string.project_upload_crs_auto_detected);
                csDescription.setText(R.string.crs_output_ellipsoidal);
                csDescription.setVisibility(View.VISIBLE);
                localizationCsSeparator.setVisibility(View.VISIBLE);
                csLayout.setVisibility(View.VISIBLE);
                csTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                localizationCsSeparator.setVisibility(View.VISIBLE);
                csLayout.setVisibility(View.VISIBLE);
                csTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                Context crsContext = activity.getApplicationContext();
                // The title is the formatted CRS, but only for RTK or marking projects and only
                // when formatCrs returns a value.
                String titleVal = (!crsTabData.isRtkProject && !crsTabData.isMarkingProject) || crsTabData.formatCrs(crsContext) == null
                        ? null
                        : crsTabData.formatCrs(crsContext);
                if (titleVal != null) {
                    csTitle.setText(titleVal);
                    csDescription.setVisibility(View.INVISIBLE);
                    // Marking projects show the CRS name at a smaller 10dp size with the marking
                    // definition under it; other projects keep the description hidden.
                    if( state.markingTabData != null) {
                        csTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        csDescription.setText(R.string.crs_output_definition_marking);
                        csDescription.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The output CRS is fixed by marking, a site localization or an upload in progress
        boolean isCrsLocked = crsTabData.isMarkingProject
                || localizationTabData.jalneRaSelected != null
                || (localizationTabData.jalneRaForCloudSite != null && !state.isNewDataset)
                || state.isResuming
                || state.isUploading;
        // Computed after the visibility branch, so these calls decide the row's final enabled
        // state and replace the isUploading-only calls at the top.
        setEnabledWithAlpha(csLayout, !isCrsLocked);
        setEnabledWithAlpha(csRightArrow, !isCrsLocked);

        SiteTabData siteTabData = state.siteTabData;
        // Site loading covers both the nearest-site lookup and fetching the assigned site's
        // localization. Upload is allowed for a new dataset, or for an assignment once loading has
        // finished and a site is selected, and never while an upload runs.
        boolean isSiteLoading = siteTabData.isLoadingNearestSite || siteTabData.isLoadingAssignedSiteLocalisation;
        boolean shouldEnable = (state.isNewDataset || (!isSiteLoading && siteTabData.selectedSite != null)) && !state.isUploading;
        setEnabledWithAlpha(uploadButton, shouldEnable);

        chooseSiteSubTitle.setVisibility(!isSiteLoading ? View.VISIBLE : View.INVISIBLE);
        sitesLoadProgressBar.setVisibility(isSiteLoading ? View.VISIBLE : View.INVISIBLE);

        // The arrow is hidden during loading or an upload, so the row gives no cue to reopen the
        // site list.
        chooseSiteArrow.setVisibility(!isSiteLoading && !state.isUploading ? View.VISIBLE : View.INVISIBLE);
        chooseSiteDescription.setVisibility(!isSiteLoading && !state.isNewDataset ? View.VISIBLE : View.INVISIBLE);

        // The first matching case wins: nearest-site lookup, then localization retrieval, then no
        // selection, then the selected site's name.
        String siteName;
        if (siteTabData.isLoadingNearestSite) {
            siteName = activity.getString(R.string.project_upload_site_detecting_closest);
        } else if (siteTabData.isLoadingAssignedSiteLocalisation) {
            siteName = activity.getString(R.string.project_upload_site_retrieving);
        } else if (siteTabData.selectedSite == null) {
            siteName = activity.getString(R.string.project_upload_site_select);
        } else {
            siteName = siteTabData.selectedSite.name;
        }
        chooseSiteTitle.setText(siteName);

        // The subtitle stays empty while loading. A null or empty site list takes precedence over
        // a selected site's distance label.
        String siteSubTitle = "";
        if (!isSiteLoading) {
            if (siteTabData.sitesList == null || siteTabData.sitesList.isEmpty()) {
                siteSubTitle = activity.getString(R.string.project_upload_site_unavailable);
            } else if (siteTabData.selectedSite != null) {
                siteSubTitle = siteTabData.selectedSite.distanceLabel;
            }
        }
        chooseSiteSubTitle.setText(siteSubTitle);

        // With no site selected, or with a distanceLabel equal to the empty-site string, only the
        // generic text shows; otherwise the label is embedded in the distance sentence. When a
        // site is selected its distanceLabel must not be null, since equals is called on it.
        String siteDescription = "";
        if (!isSiteLoading) {
            Site selectedSite = siteTabData.selectedSite;
            if (selectedSite == null
                    || selectedSite.distanceLabel.equals(activity.getString(R.string.project_upload_site_empty))) {
                siteDescription = activity.getString(R.string.project_upload_site_distance_description_more);
            } else {
                siteDescription = activity.getString(R.string.project_upload_site_distance_description,
                        selectedSite.distanceLabel,
                        activity.getString(R.string.project_upload_site_distance_description_more));
            }
        }
        chooseSiteDescription.setText(siteDescription);

        // Site Localization dialog
        if(state.markingTabData == null) {
            String localizationTitle;
            // When assigning to a site, the title is the loading text while the cloud site's
            // localization loads, then that localization's source. A new dataset skips both and
            // uses the local selection's source or the tab's default label. A null source shows as
            // empty text.
            if (localizationTabData.isLoadingJalneRaFromCloudSite && !state.isNewDataset) {
                localizationTitle = activity.getString(R.string.general_loading);
            } else if (localizationTabData.jalneRaForCloudSite != null && !state.isNewDataset) {
                localizationTitle = localizationTabData.jalneRaForCloudSite.source;
                if (localizationTitle == null) {
                    localizationTitle = "";
                }
            } else if (localizationTabData.jalneRaSelected == null) {
                localizationTitle = activity.getString(R.string.site_localization_tab);
            } else {
                localizationTitle = localizationTabData.jalneRaSelected.source;
                if (localizationTitle == null) {
                    localizationTitle = "";
                }
            }
            jalneRaTitle.setText(localizationTitle);

            String localizationDescription = "";
            // The description is only built when no cloud-site localization is loading or present,
            // or when the upload is a new dataset; otherwise it stays empty.
            if ((!localizationTabData.isLoadingJalneRaFromCloudSite || state.isNewDataset)
                    && (localizationTabData.jalneRaForCloudSite == null || state.isNewDataset)) {
                PositionStats projectLocalization = localizationTabData.jalneRaSelected;
                if (projectLocalization != null) {
                    // maxValue holds the RMSE that onCreate reads from the site_localization JSON,
                    // and largestAbsValue is formatted as the max residual. Both must be present
                    // for a description; if either is null the text stays empty.
                    String rmse = projectLocalization.maxValue != null
                            ? Formats.formatDecimal(projectLocalization.maxValue.floatValue())
                            : null;
                    String maxResidual = null;
                    if (projectLocalization.largestAbsValue() != null) {
                        Number residual = projectLocalization.largestAbsValue();
                        if (residual != null) {
                            maxResidual = Formats.formatDecimal(residual.floatValue());
                        }
                    }
                    String unit = null;
                    AxisUnit axisUnit = projectLocalization.unit;
                    if (axisUnit != null) {
                        // Maps the unit to the suffix shown after both numbers, the reverse of the
                        // mapping onCreate uses to read the stored unit string. METER gives "m"
                        // after the RMSE and after the residual; a null unit leaves the suffix
                        // empty.
                        switch (axisUnit) {
                            case METER:
                                unit = "m";
                                break;
                            case FOOT_INTERNATIONAL:
                                unit = "ft";
                                break;
                            case FOOT_SURVEY_US:
                                unit = "ftUS";
                                break;
                            case DEGREE:
                                unit = "\u00b0";
                                break;
                            case UNKNOWN:
                                unit = "-";
                                break;
                        }
                    }
                    String unitString = unit != null ? unit : "";
                    if (rmse != null && maxResidual != null) {
                        localizationDescription = activity.getString(R.string.project_upload_sl_rms_residuals,
                                rmse, unitString, maxResidual, unitString);
                    }
                } else {
                    localizationDescription = activity.getString(R.string.project_upload_sl_no_site);
                }
            }
            jalneRaDescription.setText(localizationDescription);
            // needsLocalization decides both whether this row is enabled and whether its arrow
            // shows. An upload in progress or an empty localization list then turns both off.
            setEnabledWithAlpha(jalneRaLayout, localizationTabData.needsLocalization(state));

            // Because && binds tighter than ||, each pair is evaluated first. The optional hint
            // hides once a localization is loading for a cloud site, attached through one, or
            // chosen locally.
            boolean hasLocalization = localizationTabData.isLoadingJalneRaFromCloudSite && !state.isNewDataset
                    || localizationTabData.jalneRaForCloudSite != null && !state.isNewDataset
                    || localizationTabData.jalneRaSelected != null;
            jalneRaOptional.setVisibility(hasLocalization ? View.INVISIBLE : View.VISIBLE);
            jalneRaRightArrow.setVisibility(localizationTabData.needsLocalization(state) ? View.VISIBLE : View.INVISIBLE);

            if (state.isUploading || localizationTabData.isListEmpty) {
                setEnabledWithAlpha(jalneRaLayout, false);
                setEnabledWithAlpha(jalneRaRightArrow, false);
            }
        } else {
            // The parenthesis string takes the marked count, then the total: 3 marked of 5 GCPs
            // fill its two arguments in that order.
            markingPointCollectionName.setText(state.markingTabData.pointCollectionDisplayName);
            markingCountText.setText(this.getContext().getResources().getString(R.string.gcp_marking_count_parenthesis, state.markingTabData.gcpsMarked, state.markingTabData.gcpsCount));
        }

        // Final visibility depends only on whether marking data exists. The marking row and its
        // separator appear with it; the localization row and its separator appear without it,
        // which also replaces the separator value set in the CRS branch.
        markingLayout.setVisibility(state.markingTabData == null ? View.GONE : View.VISIBLE);
        markingSeparator.setVisibility(state.markingTabData == null ? View.GONE : View.VISIBLE);

        jalneRaLayout.setVisibility(state.markingTabData == null ? View.VISIBLE : View.GONE);
        localizationCsSeparator.setVisibility(state.markingTabData != null ? View.GONE : View.VISIBLE);
        // Credits short of the upload keep both dataset buttons off, as the closeLiveData observer set them.
        if (Boolean.TRUE.equals(viewModel.closeLiveData.getValue())) {
            newDatasetButton.setEnabled(false);
            newDatasetButton.setActivated(false);
            assignToButton.setEnabled(false);
            assignToButton.setActivated(false);
        }
    }

    /**
     * Resizes this dialog and any open child dialogs to the fractions for the new orientation,
     * then rebinds from the current state, since bindState reads nothing else. Dialogs not yet
     * created are skipped. The site list and localization observers call it right after creating
     * their dialog, so the new dialog is sized before it shows.
     */
    public void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFractionsFromResources(R.fraction.upload_dialog_landscape_width, R.fraction.upload_dialog_landscape_height);
        } else {
            setFractionsFromResources(R.fraction.upload_dialog_portrait_width, R.fraction.upload_dialog_portrait_height);
        }
        if (sitesDialog != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sitesDialog.setFractionsFromResources(R.fraction.sites_list_landscape_width, R.fraction.sites_list_landscape_height);
            } else {
                sitesDialog.setFractionsFromResources(R.fraction.sites_list_portrait_width, R.fraction.sites_list_portrait_height);
            }
        }

        if (siteDialog != null) {
            // The CRS dialog takes the orientation and sizes itself.
            siteDialog.applyWidthForTab(orientation);
        }

        if (outputDialog != null) {
            outputDialog.applyOrientation(orientation);
        }
        // getValue is null before any state is published, and bindState then returns at once.
        bindState(viewModel.stateLiveData.getValue());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (viewModel != null) {
            removeAllObservers();
        }
    }

    /** Removes the dialog's observers of every LiveData of the view model. */
    private void removeAllObservers() {
        // removeObservers removes every observer registered with the activity on that LiveData,
        // including any that other code registered with the same activity.
        viewModel.stateLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.dialogLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.urlLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.crsLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.localizationLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.siteLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.finishLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.dataLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.newDatasetLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.requestLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.titleLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.subtitleLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.progressVisibleLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.closeLiveData.removeObservers((LifecycleOwner) activity);
        viewModel.capacityErrorLiveData.removeObservers((LifecycleOwner) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be inflated before any findViewById below; otherwise each lookup
        // returns null.
        inflateContent(R.layout.activity_upload);

        ConstraintLayout constraintLayoutMain = this.findViewById(R.id.constraintlayout_main_upload);

        ScrollView scrollView = this.findViewById(R.id.scrollview_upload_dialog);

        titleText = this.findViewById(R.id.textview_upload_title);
        uploadButton = this.findViewById(R.id.textview_upload_button);
        cancelButton = this.findViewById(R.id.textview_upload_cancel_button);
        projectNameText = this.findViewById(R.id.textview_upload_project_name);
        progressText = this.findViewById(R.id.textview_upload_progress);
        chooseSiteText = this.findViewById(R.id.textview_upload_choose_site);
        cloudProcessingOptionText = this.findViewById(R.id.textview_upload_cloud_processing_option);
        chooseSiteTitle = this.findViewById(R.id.textView_upload_choose_site_title);
        chooseSiteSubTitle = this.findViewById(R.id.textView_upload_choose_site_sub_title);
        chooseSiteDescription = this.findViewById(R.id.textView_upload_choose_site_description);
        loadingLicensesText = this.findViewById(R.id.textview_upload_loading_licenses);
        csTitle = this.findViewById(R.id.textView_upload_cs_title);
        csDescription = this.findViewById(R.id.textView_upload_cs_description);
        ImageView csIcon = this.findViewById(R.id.imageview_upload_cs_icon);

        localizationCsSeparator = this.findViewById(R.id.textview_upload_site_localization_cs_separator);

        ConstraintLayout processingOptionsLayout = this.findViewById(R.id.constraintlayout_upload_processing_options);
        cloudInfoIcon = this.findViewById(R.id.imageview_upload_cloud_processing_option_info);
        csLayout = this.findViewById(R.id.constraintlayout_upload_cs);

        sitesLoadProgressBar = this.findViewById(R.id.progressbar_sites_load_upload);

        licensesProgressBar = this.findViewById(R.id.progressbar_upload_loading_licenses);
        licensesList = this.findViewById(R.id.recyclerView_upload_license);

        chooseSiteLayout = this.findViewById(R.id.constraintlayout_upload_choose_site);
        progressBar = this.findViewById(R.id.progressbar_upload_progress);
        dsmSwitch = this.findViewById(R.id.switch_upload_dsm);
        orthoSwitch = this.findViewById(R.id.switch_upload_ortho);
        dsmOrthoLayout = this.findViewById(R.id.constraintlayout_upload_dsm_ortho);
        newDatasetButton = this.findViewById(R.id.button_upload_new_dataset);
        assignToButton = this.findViewById(R.id.button_upload_assign_to);

        chooseSiteArrow = this.findViewById(R.id.imageView_upload_choose_site_arrow);
        csRightArrow = this.findViewById(R.id.imageview_upload_cs_right_arrow);
        jalneRaRightArrow = this.findViewById(R.id.imageview_upload_site_localization_right_arrow);

        jalneRaTitle = this.findViewById(R.id.textView_upload_site_localization_title);
        jalneRaDescription = this.findViewById(R.id.textView_upload_site_localization_description);
        jalneRaOptional = this.findViewById(R.id.textView_upload_site_localization_optional);

        jalneRaLayout = this.findViewById(R.id.constraintlayout_upload_site_localization);
        TextView orthsiteLocalizationSeparator = this.findViewById(R.id.textview_upload_ortho_site_localization_separator);

        creditsBalanceTitle = this.findViewById(R.id.imageview_upload_credits_balance_title);
        creditsBalanceDescription = this.findViewById(R.id.imageview_upload_credits_balance_description);
        creditsLayout = this.findViewById(R.id.constraintlayout_upload_credits);
        creditsIcon = this.findViewById(R.id.imageview_upload_credits_balance_icon);
        creditsText = this.findViewById(R.id.textview_upload_credits);

        markingLayout = this.findViewById(R.id.constraintlayout_upload_marking);
        markingSeparator = this.findViewById(R.id.textview_upload_marking_site_localization_separator);
        markingPointCollectionName = this.findViewById(R.id.textView_upload_marking_point_collection_name);
        markingCountText = this.findViewById(R.id.textView_upload_marking_marked_count);

        layoutParams = (ConstraintLayout.LayoutParams) cloudProcessingOptionText.getLayoutParams();
        // bindState edits these params in place and passes them back to creditsText.
        layoutParams = (ConstraintLayout.LayoutParams) creditsText.getLayoutParams();


        // Customize the switch background tint color
        SwitchTintColors switchColors = new SwitchTintColors(activity);
        orthoSwitch.getThumbDrawable().setTintList(switchColors.thumbTint);
        orthoSwitch.getTrackDrawable().setTintList(switchColors.trackTint);
        dsmSwitch.getThumbDrawable().setTintList(switchColors.thumbTint);
        dsmSwitch.getTrackDrawable().setTintList(switchColors.trackTint);

        // Both casts require the activity to be a ViewModelStoreOwner and a LifecycleOwner; any other
        // activity throws ClassCastException. The view model is shared with everything else scoped
        // to that activity.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(UploadViewModel.class);
        // Each row and its arrow send the same action and both highlight the arrow; the buttons
        // highlight themselves.
        setActionClickListener(chooseSiteLayout, chooseSiteArrow, UploadViewModel.UploadAction.SELECTING_SITE);
        setActionClickListener(chooseSiteArrow, chooseSiteArrow, UploadViewModel.UploadAction.SELECTING_SITE);
        setActionClickListener(csLayout, csRightArrow, UploadViewModel.UploadAction.SELECTING_OUTPUT_CRS);
        setActionClickListener(csRightArrow, csRightArrow, UploadViewModel.UploadAction.SELECTING_OUTPUT_CRS);
        setActionClickListener(jalneRaLayout, jalneRaRightArrow, UploadViewModel.UploadAction.SELECTING_SITE_LOCALIZATION);
        setActionClickListener(jalneRaRightArrow, jalneRaRightArrow, UploadViewModel.UploadAction.SELECTING_SITE_LOCALIZATION);
        setActionClickListener(newDatasetButton, newDatasetButton, UploadViewModel.UploadAction.SELECTING_NEW_DATASET);
        setActionClickListener(assignToButton, assignToButton, UploadViewModel.UploadAction.SELECTING_ASSIGN_TO_SITE);
        setActionClickListener(cancelButton, cancelButton, UploadViewModel.UploadAction.CANCEL);
        setActionClickListener(uploadButton, uploadButton, UploadViewModel.UploadAction.UPLOAD);
        setActionClickListener(cloudInfoIcon, cloudInfoIcon, UploadViewModel.UploadAction.CLOUD_INFO);
        setActionClickListener(creditsLayout, creditsLayout, UploadViewModel.UploadAction.CREDITS_BALANCE_INFO);
        // Each switch gets both a drag listener and a click listener that send the same action.
        dsmSwitch.setOnDragListener(new ActionDragListener(this, UploadViewModel.UploadAction.DSM));
        dsmSwitch.setOnClickListener(new ActionClickListener(this, UploadViewModel.UploadAction.DSM));
        orthoSwitch.setOnDragListener(new ActionDragListener(this, UploadViewModel.UploadAction.ORTHO));
        orthoSwitch.setOnClickListener(new ActionClickListener(this, UploadViewModel.UploadAction.ORTHO));

        // Removes all LiveData Observers:
        removeAllObservers();

        // Initialise the view model with the upload request
        UploadViewModel model = this.viewModel;
        // The counters, pending CRS, summary and uploader are reset on every creation, so nothing
        // carries over from a previous dialog on the same view model. isMultiple is true for two
        // or more projects; one project gives false.
        UploadData uploadData = model.uploadRequest = uploadRequest;
        model.context = model.getApplication().getApplicationContext();
        boolean noSiteLocalizations = false;
        model.pendingCount = 0;
        model.failureCount = 0;
        CrsPair noOutputCrs = null;
        model.pendingCrs = null;
        model.isMultiple = uploadData.projectsArrayList.size() > 1;
        model.datasetStore = new UploadSummary();
        model.tracker = new ProjectUploader(model.context);
        // The license adapter gets a one-element list holding the upload's license name. It is
        // posted before any observer exists, and LiveData still delivers it because an observer
        // receives the latest value when it becomes active.
        ArrayList<String> licenseIds = new ArrayList<>();
        licenseIds.add(model.uploadRequest.uploadCloudPermissionData.licenseName);
        LicenseAdapter licenseAdapter = new LicenseAdapter(model.getApplication(), licenseIds);
        model.dialogLiveData.setValue(licenseAdapter);
        UploadCloudPermissionData permissions = model.uploadRequest.uploadCloudPermissionData;
        // With a limited allowance, the plural strings carry the credits needed and the credits
        // available, and closeLiveData is true when the need exceeds the balance. For example, 12
        // needed against 10 available gives true, which disables both dataset buttons. With an
        // unlimited allowance these three LiveData keep whatever values they already hold.
        if (!permissions.hasUnlimitedAllowance) {
            int creditsToProcess = model.totalRequiredCapacity();
            int creditsAvailable = permissions.creditBalanceData.creditBalance;
            model.titleLiveData.setValue(model.context.getResources()
                    .getQuantityString(R.plurals.project_upload_credits_to_process_message, creditsToProcess,
                            creditsToProcess));
            model.subtitleLiveData.setValue(model.context.getResources()
                    .getQuantityString(R.plurals.project_upload_credits_available_message, creditsAvailable,
                            creditsAvailable));
            model.closeLiveData.setValue(creditsToProcess > creditsAvailable);
        }
        // The credits row is visible only with a limited allowance.
        model.progressVisibleLiveData.setValue(!permissions.hasUnlimitedAllowance);
        ((NotificationManager) model.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Three ways to seed the state: a single project already in CREATED state is resumed, any
        // other single project starts fresh, and several projects start fresh as new datasets.
        if (!model.isMultiple) {
            boolean hasCreatedProject = false;
            // A single CREATED entry anywhere in the list is enough to take the resume branch.
            for (ProjectStateProperties project : model.uploadRequest.projectsArrayList) {
                if (project.state == ProjectsApi.ProjectState.CREATED) {
                    hasCreatedProject = true;
                    break;
                }
            }
            if (hasCreatedProject) {
                // Resume a previously created upload
                UploadSummary helper = model.datasetStore;
                Application application = model.getApplication();
                UploadData data = model.uploadRequest;
                ProjectMetadata metadata = new ProjectMetadata(application, data.projectsArrayList.get(0).name);
                PreflightResult preflight = helper.parseOutputOptions(metadata);
                boolean isMarking = helper.hasAnyMarks(application, data.projectsArrayList);
                // && binds tighter than ||: the stored preflight CRS is used for an RTK project or
                // for a single marking project; otherwise the CRS is null.
                CrsPair outputCrs = helper.usesRtk(metadata) || isMarking && data.projectsArrayList.size() == 1
                        ? preflight.outputCrs
                        : noOutputCrs;
                // The location is built from the project origin with an empty provider name and
                // stored in the state as the project location.
                Location location = new Location("");
                location.setLatitude(metadata.getOriginLatitude());
                location.setLongitude(metadata.getOriginLongitude());
                location.setAltitude(metadata.getOriginAltitude());
                String title = application.getResources().getQuantityString(R.plurals.project_upload_title, 1);
                // A project without a site resumes as a new dataset and one with a site resumes as
                // an assignment; the site is selected after the state is built.
                String subTitle = metadata.getSite() == null
                        ? application.getString(R.string.project_upload_as_new_dataset, metadata.getName())
                        : application.getString(R.string.project_upload_as_site, metadata.getName());
                String filesDescription = helper.buildUploadMessage(application, data.projectsArrayList);
                boolean isNewDataset = metadata.getSite() == null;
                Boolean dsm = preflight.hasDsm;
                // The preflight flags are nullable Booleans; null counts as false.
                boolean isDsm = dsm != null && Boolean.TRUE.equals(dsm);
                Boolean ortho = preflight.hasOrtho;
                boolean isOrtho = ortho != null && Boolean.TRUE.equals(ortho);
                boolean isRtkProject = helper.usesRtk(metadata);
                boolean isMarkingProject = helper.hasAnyMarks(application, data.projectsArrayList);
                CrsTabData crsTabData = new CrsTabData(isRtkProject, isMarkingProject, outputCrs);
                MarkingTabData markingTabData = MarkingTabData.Factory.create(application, metadata.getName());
                // No localization metadata in local storage marks the localization list as empty,
                // which later disables the localization row.
                if (GcpFiles.listMetadata(application.getApplicationContext()).size() == 0) {
                    noSiteLocalizations = true;
                }
                PositionStats projectLocalization;
                // Rebuilds the project's localization from the site_localization JSON, where each
                // key is optional. max_residual is stored as one entry with the same value on all
                // three axes. A missing object or a parse error leaves no localization at all.
                try {
                    projectLocalization = new PositionStats();
                    if (metadata.metadata.has("site_localization")) {
                        JSONObject jsonObject = metadata.metadata.getJSONObject("site_localization");
                        if (jsonObject.has("name")) {
                            projectLocalization.source = jsonObject.getString("name");
                        }
                        if (jsonObject.has("folder_name")) {
                            projectLocalization.label = jsonObject.getString("folder_name");
                        }
                        if (jsonObject.has("rmse")) {
                            projectLocalization.maxValue = jsonObject.getDouble("rmse");
                        }
                        if (jsonObject.has("max_residual")) {
                            double maxResidual = jsonObject.getDouble("max_residual");
                            HashMap residuals = new HashMap<>();
                            residuals.put("0", new Double[]{maxResidual, maxResidual, maxResidual});
                            projectLocalization.valuesByKey = residuals;
                        }
                        if (jsonObject.has("unit")) {
                            String unit = jsonObject.getString("unit");
                            AxisUnit axisUnit;
                            if (unit != null) {
                                // Strings other than the four known ones map to UNKNOWN, e.g. "km"
                                // gives UNKNOWN, which bindState shows as "-".
                                switch (unit) {
                                    case "m":
                                        axisUnit = AxisUnit.METER;
                                        break;
                                    case "\u00b0":
                                        axisUnit = AxisUnit.DEGREE;
                                        break;
                                    case "ft":
                                        axisUnit = AxisUnit.FOOT_INTERNATIONAL;
                                        break;
                                    case "ftUS":
                                        axisUnit = AxisUnit.FOOT_SURVEY_US;
                                        break;
                                    default:
                                        axisUnit = AxisUnit.UNKNOWN;
                                        break;
                                }
                            } else {
                                axisUnit = AxisUnit.UNKNOWN;
                            }
                            projectLocalization.unit = axisUnit;
                        }
                    } else {
                        projectLocalization = null;
                    }
                } catch (JSONException e) {
                    Logger.INSTANCE.error(e);
                    projectLocalization = null;
                }
                JalneRaTabData localizationTabData = new JalneRaTabData(noSiteLocalizations, projectLocalization, null, false);
                Site site = metadata.getSite();
                SiteTabData siteTabData = new SiteTabData(false, false, null, site);
                // Only this branch passes true for the two leading flags.
                model.uploadState = new UploadDialogState(true, true, title, subTitle, filesDescription, null, isNewDataset,
                        isDsm, isOrtho, crsTabData, markingTabData, localizationTabData, siteTabData, location);
            } else {
                UploadSummary helper = model.datasetStore;
                Application application = model.getApplication();
                UploadData data = model.uploadRequest;
                // A marking project takes its output CRS from the first project's stored GCP
                // metadata file; otherwise the RTK output CRS loaded from the upload data is used.
                CrsPair outputCrs = helper.loadRtkOutputCrs(application, data);
                ProjectMetadata metadata = new ProjectMetadata(application, data.projectsArrayList.get(0).name);
                Location location = new Location("");
                location.setLatitude(metadata.getOriginLatitude());
                location.setLongitude(metadata.getOriginLongitude());
                location.setAltitude(metadata.getOriginAltitude());
                boolean isMarkingProject = helper.hasAnyMarks(application, data.projectsArrayList);
                CrsPair crs = isMarkingProject
                        ? new GcpCollectionMetadata(null, ProjectFiles.getGcpMetadataFile(application, data.projectsArrayList.get(0).name), null, ThreadJsonAdapter.alwaysRetry).getOutputCoordinateSystem()
                        : outputCrs;
                String title = application.getResources().getQuantityString(R.plurals.project_upload_title, 1);
                String subTitle = application.getString(R.string.project_upload_as_new_dataset, metadata.getName());
                String filesDescription = helper.buildUploadMessage(application, data.projectsArrayList);
                boolean isRtkProject = helper.usesRtk(metadata);
                CrsTabData crsTabData = new CrsTabData(isRtkProject, isMarkingProject, crs);
                MarkingTabData markingTabData = MarkingTabData.Factory.create(application, data.projectsArrayList.get(0).name);
                boolean noLocalizations = GcpFiles.listMetadata(application.getApplicationContext()).size() == 0;
                JalneRaTabData localizationTabData = new JalneRaTabData(noLocalizations, null, null, false);
                SiteTabData siteTabData = new SiteTabData(false, false, null, null);
                // In the same argument positions as the resume branch, a fresh single upload
                // starts as a new dataset with DSM and ortho off.
                model.uploadState = new UploadDialogState(false, false, title, subTitle, filesDescription, null, true,
                        false, false, crsTabData, markingTabData, localizationTabData, siteTabData, location);
            }
        } else {
            // Several projects: title and subtitle use plurals on the project count, so 3 projects
            // select the plural form and insert 3. Metadata, the RTK check and the location come
            // from the first project only, while marks are checked across all of them.
            UploadSummary helper = model.datasetStore;
            Application application = model.getApplication();
            UploadData data = model.uploadRequest;
            CrsPair outputCrs = helper.loadRtkOutputCrs(application, data);
            ProjectMetadata metadata = new ProjectMetadata(application, data.projectsArrayList.get(0).name);
            Location location = new Location("");
            location.setLatitude(metadata.getOriginLatitude());
            location.setLongitude(metadata.getOriginLongitude());
            location.setAltitude(metadata.getOriginAltitude());
            String title = application.getResources()
                    .getQuantityString(R.plurals.project_upload_title, data.projectsArrayList.size());
            String subTitle = application.getResources()
                    .getQuantityString(R.plurals.project_upload_multi_as_new_dataset, data.projectsArrayList.size(),
                            data.projectsArrayList.size());
            String filesDescription = helper.buildUploadMessage(application, data.projectsArrayList);
            boolean isRtkProject = helper.usesRtk(metadata);
            boolean isMarkingProject = helper.hasAnyMarks(application, data.projectsArrayList);
            CrsTabData crsTabData = new CrsTabData(isRtkProject, isMarkingProject, outputCrs);
            MarkingTabData markingTabData = MarkingTabData.Factory.create(application, metadata.getName());
            boolean noLocalizations = GcpFiles.listMetadata(application.getApplicationContext()).size() == 0;
            JalneRaTabData localizationTabData = new JalneRaTabData(noLocalizations, null, null, false);
            SiteTabData siteTabData = new SiteTabData(false, false, null, null);
            model.uploadState = new UploadDialogState(false, false, title, subTitle, filesDescription, null, true,
                    false, false, crsTabData, markingTabData, localizationTabData, siteTabData, location);
        }
        // Published once with the seeded state, and again after each adjustment below.
        model.notifyStateChanged();
        UploadDialogState initialState = model.uploadState;
        // A resumed project selects its stored site directly. If there is one, the cloud-site
        // localization is flagged as loading before loadSiteLocalizations runs, so the row shows
        // the loading text in the meantime. A fresh upload instead clears the selection and starts
        // the nearest-site lookup.
        if (initialState.isResuming) {
            ProjectMetadata metadata = new ProjectMetadata(model.context, model.uploadRequest.projectsArrayList.get(0).name);
            Site site = metadata.getSite();
            model.uploadState.siteTabData.selectedSite = metadata.getSite();
            UploadDialogState resumedState = model.uploadState;
            resumedState.siteTabData.isLoadingNearestSite = false;
            if (site != null) {
                resumedState.jalneRaTabData.isLoadingJalneRaFromCloudSite = true;
            }
            model.notifyStateChanged();
            if (site != null) {
                model.loadSiteLocalizations(site);
            }
        } else {
            SiteTabData siteTabData = initialState.siteTabData;
            siteTabData.selectedSite = null;
            siteTabData.isLoadingNearestSite = true;
            model.notifyStateChanged();
            // Look up the sites closest to the project location
            Application application = model.getApplication();
            Location projectLocation = model.uploadState.projectLocation;
            RemoteSitesLoader sitesLoader = new RemoteSitesLoader(application, projectLocation);
            // The loader's accepting flag is false when any project in the upload has marks.
            sitesLoader.accepting = !model.datasetStore.hasAnyMarks(model.context, model.uploadRequest.projectsArrayList);
            FileCleanupCallbacks sitesListener = new FileCleanupCallbacks(model);
            RemoteSitesListCallback sitesCallback = new RemoteSitesListCallback(sitesLoader, sitesListener);
            String sitesUrl = sitesLoader.url;
            Context loaderContext = sitesLoader.context;
            // The sites request only starts after the access token refresh. RequestCallbacks gets
            // the loader's URL and a callback built from the loader and a FileCleanupCallbacks
            // that holds the view model.
            AuthManager.refreshAccessToken(loaderContext, new RequestCallbacks(sitesUrl, sitesCallback));
        }
        // Only a resumed upload restarts by itself; a fresh one waits for the upload action.
        if (model.uploadState.isResuming) {
            model.resumeUpload();
        }
        // Cleared after seeding and before the observers attach.
        model.isInitializing = false;

        // Every state change redraws the form; the lambda rereads getValue rather than using its
        // argument.
        viewModel.stateLiveData.observe((LifecycleOwner) activity, newState -> {
            if (viewModel.stateLiveData.getValue() != null) {
                bindState(viewModel.stateLiveData.getValue());
            }
        });

        viewModel.dialogLiveData.observe((LifecycleOwner) activity, adapter -> {
            if (adapter != null) {
                // The adapter fills the licenses list and drives the loading spinner and text that
                // belong to it.
                adapter.bindAdapter(licensesList, licensesProgressBar, loadingLicensesText);
            }
        });
        viewModel.urlLiveData.observe((LifecycleOwner) activity, message -> {
            if (message != null) {
                // The value is the help page URL of the cloud processing option.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
            }
        });
        viewModel.crsLiveData.observe((LifecycleOwner) activity, url -> {
            // Opens for any value: null is the auto-detected system, which the dialog shows too.
            {
                // A new CRS dialog is built on each emission with a transparent window background.
                // Its width for the current orientation is applied after show.
                siteDialog = new OutputCrsDialog(activity);
                siteDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(activity.getColor(R.color.transparent)));
                // Closing the dialog rereads the stored choice into the row.
                siteDialog.setOnDismissListener(new app.brasaro.coroutines.DismissActionListener(this, 1));
                siteDialog.show();
                siteDialog.applyWidthForTab(activity.getResources().getConfiguration().orientation);
            }
        });

        // The site list opens only for a non-null value. It is built with the view model's current
        // site and sized through applyOrientation, which also rebinds the state, before it is
        // shown.
        viewModel.siteLiveData.observe((LifecycleOwner) activity, enableLaunchDialog -> {
            if (enableLaunchDialog != null) {
                sitesDialog = new SiteListActivity(activity, viewModel.getSite());
                applyOrientation(activity.getResources().getConfiguration().orientation);
                sitesDialog.show();
            }
        });

        viewModel.localizationLiveData.observe((LifecycleOwner) activity, launchOutputDialog -> {
            // Opens for any value; the value is the current selection, null when there is none.
            {
                // Built from the upload's projects and sized before it is shown. The add callback,
                // which receives this dialog, is set after show.
                outputDialog = new OutputDialog(activity, uploadRequest.projectsArrayList);
                applyOrientation(activity.getResources().getConfiguration().orientation);
                outputDialog.show();
                outputDialog.setSiteAddCallback(new callbacks.SiteAddCallback(this));
            }
        });

        viewModel.finishLiveData.observe((LifecycleOwner) activity, result -> {
            // The value is unboxed and must not be null; the dialog only closes while it is still
            // showing.
            if (result && UploadDialog.this.isShowing()) {
                UploadDialog.this.dismiss();
            }
        });
        viewModel.dataLiveData.observe((LifecycleOwner) activity, newValue -> {
        });
        viewModel.newDatasetLiveData.observe((LifecycleOwner) activity, dismiss -> {
            // The value is unboxed and must not be null.
            if (dismiss) {
                dismiss();
            }
        });

        // Each value is passed on to a new IxtaNixObserver bound to this dialog.
        viewModel.requestLiveData.observe((LifecycleOwner) activity, site -> { new app.ui.dispatch.IxtaNixObserver(this, 1).onChanged(site);
        });

        // The title carries the credits-to-process message and the subtitle the credits-available
        // message, as set when the view model was seeded.
        viewModel.titleLiveData.observe((LifecycleOwner) activity, title -> {
            if (title != null) {
                creditsText.setText(title);
            }
        });
        viewModel.subtitleLiveData.observe((LifecycleOwner) activity, message -> {
            if (message != null) {
                creditsBalanceDescription.setText(message);
            }
        });
        viewModel.progressVisibleLiveData.observe((LifecycleOwner) activity, newValue -> {
            if (newValue != null) {
                // GONE removes the credits row from the layout, so nothing below keeps its space.
                creditsLayout.setVisibility(newValue ? View.VISIBLE : View.GONE);
            }
        });
        // Too few credits disables and deactivates both dataset buttons; bindState applies the
        // same rule again after each redraw. The value is unboxed and must not be null.
        viewModel.closeLiveData.observe((LifecycleOwner) activity, insufficientCredits -> {
            newDatasetButton.setEnabled(!insufficientCredits);
            newDatasetButton.setActivated(!insufficientCredits);
            assignToButton.setEnabled(!insufficientCredits);
            assignToButton.setActivated(!insufficientCredits);
        });
        // Each capacity error runs a new ListUpdater at once on the observer's thread, with this
        // dialog and the error.
        viewModel.capacityErrorLiveData.observe((LifecycleOwner) activity, e -> new ListUpdater(UploadDialog.this, e, 6).run());

        // Set last, so dismissDialogs only acts once every view, listener and observer exists.
        initialized = true;
    }
}
