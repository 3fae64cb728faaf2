package app.callbacks;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.gardelio.activities.MainActivity;

import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import app.actions.ListenerDispatcher;
import app.gcp3.SitesAdapter;
import app.settings.AdvancedSettingsDialog;
import app.settings.DeveloperSettingsDialog;
import app.settings.SettingsDialog;
import android.graphics.Color;

/**
 * Kind 1 opens the settings panel from MainActivity, kind 2 hands a tapped site row of
 * SitesAdapter to the adapter's listener, any other kind opens the developer settings panel from
 * AdvancedSettingsDialog. A target of another type fails the cast.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                new MixpanelEvents().sendUiEvent(UserAction.SETTINGS, AppScreen.getContext(activity), activity);
                // The sub-panels call onNavigateBack on this callback, which refreshes the AR
                // controller's settings.
                SettingsDialog settingsDialog = new SettingsDialog(activity, new ListenerDispatcher(activity, 1));
                // Transparent background and right gravity, as the other settings panels.
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                settingsDialog.getWindow().setGravity(Gravity.RIGHT);
                settingsDialog.show();
                return;
            }
            case 2: {
                SitesAdapter.SiteViewHolder holder = (SitesAdapter.SiteViewHolder) this.target;
                SitesAdapter adapter = (SitesAdapter) holder.getBindingAdapter();
                // The holder is unbound (no adapter) while it is being recycled; the tap is ignored.
                if (adapter != null) {
                    adapter.listener.onSiteSelected(holder.site);
                }
                return;
            }
            default: {
                AdvancedSettingsDialog advancedDialog = (AdvancedSettingsDialog) this.target;
                // The developer entry is dimmed and disabled while its dialog opens, as the
                // cameras and mesh entries are.
                advancedDialog.developerSettingsContainer.setAlpha(0.5f);
                advancedDialog.developerSettingsContainer.setEnabled(false);
                DeveloperSettingsDialog developerDialog = new DeveloperSettingsDialog(advancedDialog.activity, advancedDialog.callback);
                developerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                developerDialog.getWindow().setGravity(Gravity.RIGHT);
                developerDialog.show();
                // The advanced dialog is replaced by the developer panel, so it is dismissed once
                // that is shown.
                new Handler().postDelayed(advancedDialog::dismiss, 500L);
                return;
            }
        }
    }
}
