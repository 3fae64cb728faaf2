/*
 * Builds and shows the not-enough-credits alert for project upload, choosing its title, message
 * and up to three buttons from the CreditsBalanceDialogData state and the stored organization
 * role. show() derives two flags and wires the buttons to CreditsLinkListener,
 * DialogClickListener2 and CreditsButtonListener. showClose adds Cancel and changes the positive
 * label; showUploadAnyway adds the neutral button. The credits listeners read this object's
 * dialog, context and listener fields when tapped, so listener must be set before the tap for any
 * upload-anyway path to run.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.gardelio.R;

import urls.AccountUrls;
import app.callbacks.DialogClickListener2;
import app.organization.OrganizationList;
import app.uploaddialog.CreditsBalanceDialogData;
import app.prefs.AppPreferences;
import util.WindowUtils;
import android.view.WindowManager;
import android.content.DialogInterface;

/**
 * Extends Dialog but show() is overridden without calling super, so what appears on screen is the
 * separate AlertDialog held in dialog.
 */
public class CreditsDialog extends Dialog {
    public AlertDialog dialog;
    public Context context;
    public CreditsBalanceDialogData info;
    /**
     * When null, the CreditsLinkListener and CreditsButtonListener buttons only dismiss or open
     * the link, and no upload is started.
     */
    public CreditsCallback listener = null;

    public interface CreditsCallback {
        void uploadAnyway();
    }

    public enum CreditsState {
        NO_CREDITS_INFO,
        NO_CREDITS_WITH_AUTO_TOP_UP_INFO,
        CREDITS_CALCULATION_INFO,
        MISSING_CAPACITY
    }

    public CreditsDialog(Context context, CreditsBalanceDialogData info) {
        super(context);
        this.context = context;
        this.info = info;
    }

    @Override
    public void show() {
        OrganizationList.OrganizationData organization = AppPreferences.INSTANCE.getOrganization(context);
        boolean z = organization != null;
        // True when the stored organization's role is OWNER or when no organization is stored;
        // false only for a member with another role.
        boolean ownerSpecificInfo = (z && organization.role == OrganizationList.Role.OWNER) || !z;
        String staticallyConfiguredRelayServerAssistWS = z
                ? new StringBuilder().append(AccountUrls.ACCOUNT_HOST).append("/organization/").append(organization.uuid).append("/credits").toString()
                : new StringBuilder().append(AccountUrls.ACCOUNT_HOST).append("/credits").toString();
        // Recreated on every show(), replacing the reference the listeners will read.
        dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        boolean showClose = false;
        String string = context.getString(R.string.project_upload_missing_credits_title);
        // Default title and balance-formatted message, kept for NO_CREDITS_INFO and any unmatched
        // state; the switch may overwrite either.
        String string2 = context.getString(R.string.project_upload_not_enough_credits_message, new Object[]{Integer.valueOf(info.creditsBalance)});

        boolean showUploadAnyway;
        // Only MISSING_CAPACITY can turn on showClose and showUploadAnyway; every other state ends
        // with a single positive button.
        switch (info.creditsBalanceType) {
            case NO_CREDITS_WITH_AUTO_TOP_UP_INFO:
                string2 = context.getString(R.string.project_upload_not_enough_credits_auto_topup_message);
                showUploadAnyway = false;
                showClose = false;
                break;
            case CREDITS_CALCULATION_INFO:
                string = context.getString(R.string.project_upload_credit_system_title);
                string2 = context.getString(R.string.project_upload_credit_system_message);
                showUploadAnyway = false;
                showClose = false;
                break;
            case MISSING_CAPACITY: {
                string = context.getString(R.string.project_upload_missing_credits_title);
                CreditsBalanceDialogData nfo = this.info;
                int n = nfo.totalProjectsCount;
                // A single project gets the single-project text. With several, the affordable
                // count decides: 3 projects with 1 affordable shows the some-projects text with 1,
                // while 0 affordable shows the all-projects text.
                if (n == 1) {
                    string2 = context.getString(R.string.project_upload_missing_credits_message);
                } else {
                    int n2 = nfo.projectsCountWithEnoughCredits;
                    if (n2 == 0) {
                        string2 = context.getString(R.string.project_upload_missing_credits_message_multi_upload_all_projects);
                    } else {
                        string2 = context.getString(R.string.project_upload_missing_credits_message_multi_upload_some_projects, new Object[]{Integer.valueOf(n2)});
                    }
                }
                showClose = true;
                // Non-owners never get the neutral upload-anyway button; instead, their positive
                // button carries that label (see below).
                showUploadAnyway = ownerSpecificInfo;
                break;
            }
            default:
                showUploadAnyway = false;
                showClose = false;
                break;
        }
        String cancelString;
        // Positive label: owners see the open-account text, non-owners see upload-anyway, and
        // single-button states see Close.
        if (showClose) {
            if (ownerSpecificInfo) {
                cancelString = context.getString(R.string.project_upload_missing_credits_open_pix4d_account);
            } else {
                cancelString = context.getString(R.string.project_upload_missing_credits_upload_anyway);
            }
        } else {
            cancelString = context.getString(R.string.general_close);
        }
        // The flags map to openLink = ownerSpecificInfo and notifyCallback = showClose. An owner's
        // tap therefore opens the credits page in every state. A non-owner's tap calls
        // uploadAnyway in MISSING_CAPACITY and otherwise only dismisses.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, cancelString, new CreditsLinkListener(this, ownerSpecificInfo, staticallyConfiguredRelayServerAssistWS, showClose));
        if (showClose) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.general_cancel), new DialogClickListener2(this, 1));
        }
        if (showUploadAnyway) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.project_upload_missing_credits_upload_anyway), new CreditsButtonListener(this, 0));
        }
        dialog.setTitle(string);
        dialog.setMessage(string2);
        // The window stays non-focusable while it is shown and fullscreen is applied; focus is
        // allowed again only after applyFullscreen has run.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        // AlertDialog.getButton returns a button only after show(), so colouring must follow it;
        // the same flags skip buttons that were never added.
        int colorAccent = context.getColor(R.color.colorAccent);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorAccent);
        if (showClose) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorAccent);
        }
        if (showUploadAnyway) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(colorAccent);
        }
        WindowUtils.applyFullscreen(dialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
