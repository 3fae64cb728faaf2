/*
 * Names the screens reported in analytics, each with a snake_case value from getValue. getContext
 * hands a Context to the shared Companion resolver, which picks the screen from the activity class
 * of that context.
 */
package analytics;

import android.content.Context;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;

public enum AppScreen {
    APP_START("app_start"),
    MAIN("capture"),
    PROJECTS("projects_list"),
    DETAILED_PROJECT("project_detail"),
    GCP_LIST("gcp_list"),
    SITE_CALCULATION("site_calculation"),
    UPLOAD("upload"),
    EXPORT_ALL("export_all"),
    EXPORT_POINT_CLOUD("export_point_cloud"),
    PROJECT_3D_VIEW("project_3d_view"),
    GCP_MARKING("gcp_marking"),
    TOKEN_EXPIRED("token_expired");

    public static final ScreenResolver Companion = new ScreenResolver(null);
    private final String value;

    AppScreen(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }

    public static final AppScreen getContext(Context context) {
        return Companion.resolve(context);
    }

    public static final class ScreenResolver {
        public ScreenResolver(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        }

        /**
         * Tests the context against five activity classes in order and returns the first match, so
         * a subclass of an earlier-tested activity takes that earlier branch. instanceof is false
         * for null and for any other context, and both fall back to MAIN; only these six constants
         * can come out of resolve.
         */
        public final AppScreen resolve(Context context) {
            return context instanceof ProjectsActivity ? AppScreen.PROJECTS : context instanceof BrasaRoActivity ? AppScreen.DETAILED_PROJECT : context instanceof GCPActivity ? AppScreen.GCP_LIST : context instanceof GCPSiteCalculationActivity ? AppScreen.SITE_CALCULATION : context instanceof com.gardelio.activities.renteLix.RenteLixActivity ? AppScreen.GCP_MARKING : AppScreen.MAIN;
        }
    }
}
