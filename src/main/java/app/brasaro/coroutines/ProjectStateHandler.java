/*
 * Maps a cloud project state onto the activity's header. A null state shows the state tag as
 * offline in gray. PROCESSING, WAITING_FOR_CAPACITY and ERROR show the tag, each with its own
 * text, color, icon and background. DONE shows the action button with the open text. CREATED and
 * UNKNOWN show the upload button. Each tag branch sets all four of text, color, icon and
 * background, so a later state overwrites an earlier one completely.
 */
package app.brasaro.coroutines;

import app.cloud.projects.ProjectsApi;
import com.gardelio.R;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.views.tags.LabelTagView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import androidx.appcompat.content.res.AppCompatResources;
public final class ProjectStateHandler extends Lambda implements Function1 {
    public final BrasaRoActivity activity;

    public ProjectStateHandler(BrasaRoActivity brasaRoActivity) {
        super(1);
        this.activity = brasaRoActivity;
    }

    @Override
    public Object invoke(Object obj) {
        ProjectsApi.ProjectState it = (ProjectsApi.ProjectState) obj;
        // Null means no state is known and is shown as offline; it must be handled first, because
        // a switch on a null enum throws NullPointerException.
        if (it == null) {
            BrasaRoActivity brasaRoActivity = this.activity;
            brasaRoActivity.showStateTag();
            brasaRoActivity.getBinding().stateTag.setText(brasaRoActivity.getString(R.string.general_offline));
            brasaRoActivity.getBinding().stateTag.setTextColor(brasaRoActivity.getColor(R.color.tags_gray));
            brasaRoActivity.getBinding().stateTag.setImageWithTint(AppCompatResources.getDrawable(brasaRoActivity, R.drawable.offline_icon), R.color.tags_gray);
            brasaRoActivity.getBinding().stateTag.setBackgroundLayout(R.drawable.tags_offline_background);
        } else {
            switch (it) {
                // CREATED and UNKNOWN both go through showUploadButton and differ only in the
                // label resource: resume here, plain upload below.
                case CREATED:
                    BrasaRoActivity.showUploadButton(this.activity, R.string.project_upload_resume);
                    break;
                case PROCESSING: {
                    BrasaRoActivity brasaRoActivity = this.activity;
                    brasaRoActivity.showStateTag();
                    brasaRoActivity.getBinding().stateTag.setText(brasaRoActivity.getString(R.string.project_state_processing));
                    brasaRoActivity.getBinding().stateTag.setTextColor(brasaRoActivity.getColor(R.color.tags_blue));
                    // setImageWithTint takes a color resource id, not a resolved color, unlike
                    // setTextColor above, which is given getColor's result.
                    brasaRoActivity.getBinding().stateTag.setImageWithTint(AppCompatResources.getDrawable(brasaRoActivity, R.drawable.processing_cloud),
                            R.color.tags_blue);
                    brasaRoActivity.getBinding().stateTag.setBackgroundLayout(R.drawable.tags_processing_background);
                    break;
                }
                case WAITING_FOR_CAPACITY: {
                    BrasaRoActivity brasaRoActivity = this.activity;
                    brasaRoActivity.showStateTag();
                    brasaRoActivity.getBinding().stateTag.setText(brasaRoActivity.getString(R.string.project_state_waiting_for_credits));
                    brasaRoActivity.getBinding().stateTag.setTextColor(brasaRoActivity.getColor(R.color.tags_orange));
                    brasaRoActivity.getBinding().stateTag.setImageWithTint(AppCompatResources.getDrawable(brasaRoActivity, R.drawable.warning_orange_rectangle),
                            R.color.tags_orange);
                    brasaRoActivity.getBinding().stateTag.setBackgroundLayout(R.drawable.tags_waiting_for_capacity_background);
                    break;
                }
                // DONE uses the action button instead of the state tag, with the same
                // processing_cloud icon as PROCESSING but a processed-in-cloud background.
                case DONE: {
                    BrasaRoActivity brasaRoActivity = this.activity;
                    brasaRoActivity.showActionButton();
                    brasaRoActivity.getBinding().actionButton.setText(brasaRoActivity.getString(R.string.project_upload_open));
                    brasaRoActivity.getBinding().actionButton.setImage(AppCompatResources.getDrawable(brasaRoActivity, R.drawable.processing_cloud));
                    brasaRoActivity.getBinding().actionButton.setBackgroundLayout(R.drawable.ic_rectangle_processed_in_cloud);
                    break;
                }
                case ERROR: {
                    BrasaRoActivity brasaRoActivity = this.activity;
                    brasaRoActivity.showStateTag();
                    // ERROR sets text and color on the tag's inner textView directly and resolves
                    // the red against the tag's own theme, instead of calling the tag's setText
                    // and setTextColor as the other branches do.
                    LabelTagView stateTag = brasaRoActivity.getBinding().stateTag;
                    String errorText = brasaRoActivity.getString(R.string.general_error);
                    stateTag.textView.setText(errorText);
                    stateTag.textView.setTextColor(stateTag.getResources()
                            .getColor(R.color.tags_red, stateTag.getContext().getTheme()));
                    brasaRoActivity.getBinding().stateTag.setImageWithTint(AppCompatResources.getDrawable(brasaRoActivity, R.drawable.error_logo), R.color.tags_red);
                    brasaRoActivity.getBinding().stateTag.setBackgroundLayout(R.drawable.tags_error_background);
                    break;
                }
                case UNKNOWN:
                    BrasaRoActivity.showUploadButton(this.activity, R.string.project_upload);
                    break;
                // Any state not listed leaves the header as it was.
                default:
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}
