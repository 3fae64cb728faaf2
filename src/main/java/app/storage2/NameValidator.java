/*
 * Checks a user-entered name against ordered rules and turns the outcome into a localized message
 * for the kind of object being named. checkName returns the first rule the name breaks, or VALID;
 * getErrorMessage picks the string resource for that result and a NameTarget, and gives "" for
 * VALID.
 */
package app.storage2;

import android.content.Context;

import com.gardelio.R;

public class NameValidator {

    /**
     * check the name format
     *
     * @param s is the name that needs to be checked
     */
    public static NameError checkName(String s) {

        //empty error
        if (s.equals("")) {
            // Empty is tested first because the charAt(0) checks below would throw on "". The
            // rules run in order and the first match wins: " a." gives START_WITH_SPACE even
            // though it also ends with a dot, and "-a/b" gives START_WITH_DASH. A null name
            // throws.
            return NameError.EMPTY;
        }
        // length error
        else if (s.length() > 100) {
            // Length counts UTF-16 chars, so 100 passes and 101 fails; a 101-char name with a
            // leading space reports the length, not the space.
            return NameError.ABOVE_MAX_LENGTH;
        }
        // first character space error
        else if (s.charAt(0) == ' ') {
            // Only the first and last characters are tested for spaces, dashes and dots, so inner
            // ones are allowed.
            return NameError.START_WITH_SPACE;
        }
        // first character dash error
        else if (s.charAt(0) == '-') {
            return NameError.START_WITH_DASH;
        }
        // last character space error
        else if (s.charAt(s.length() - 1) == ' ') {
            return NameError.END_WITH_SPACE;
        }
        // last character '.' error
        else if (s.charAt(s.length() - 1) == '.') {
            return NameError.END_WITH_DOT;
        }
        //check forbidden characters '/'
        else if (s.contains("/")) {
            // The slash is the only character checked anywhere in the name.
            return NameError.CONTAIN_SLASHES;
        } else {
            return NameError.VALID;
        }
    }

    /**
     * One constant for each rule in checkName, plus VALID for a name that passes them all.
     */
    public enum NameError {

        VALID,
        EMPTY,
        ABOVE_MAX_LENGTH,
        START_WITH_DASH,
        START_WITH_SPACE,
        END_WITH_SPACE,
        END_WITH_DOT,
        CONTAIN_SLASHES
    }

    /**
     * Chooses which set of messages getErrorMessage uses; it does not change checkName's rules.
     */
    public enum NameTarget {

        PROJECT,
        SITE,
        GCP_COLLECTION,
        GCP
    }

    /**
     * Each error has an inner switch over all four targets that returns that target's string
     * resource. The breaks and the final return "" are reached only by a constant with no case,
     * and every current NameError and NameTarget has one. A null nameError throws when switched
     * on.
     */
    public static String getErrorMessage(Context context, NameError nameError, NameTarget nameTarget) {
        switch (nameError) {
            // VALID needs no message, so "" comes back for any target.
            case VALID:
                return "";
            // For example, EMPTY with SITE gives site_name_error_empty; every other error follows
            // this same pattern.
            case EMPTY:
                switch (nameTarget) {
                    case PROJECT:
                        return context.getString(R.string.project_rename_error_empty);
                    case SITE:
                        return context.getString(R.string.site_name_error_empty);
                    case GCP:
                        return context.getString(R.string.gcp_rename_error_empty);
                    case GCP_COLLECTION:
                        return context.getString(R.string.gcp_collection_rename_error_empty);
                    default:
                        break;
                }
                break;
            case ABOVE_MAX_LENGTH:
                switch (nameTarget) {
                    case PROJECT:
                        return context.getString(R.string.project_rename_error_length);
                    case SITE:
                        return context.getString(R.string.site_name_error_length);
                    case GCP:
                        return context.getString(R.string.gcp_rename_error_length);
                    case GCP_COLLECTION:
                        return context.getString(R.string.gcp_collection_rename_error_length);
                    default:
                        break;
                }
                break;
            case START_WITH_SPACE:
                switch (nameTarget) {
                    case PROJECT:
                        return context.getString(R.string.project_rename_error_start_space);
                    case SITE:
                        return context.getString(R.string.site_name_error_start_space);
                    case GCP:
                        return context.getString(R.string.gcp_rename_error_start_space);
                    case GCP_COLLECTION:
                        return context.getString(R.string.gcp_collection_rename_error_start_space);
                    default:
                        break;
                }
                break;
            case START_WITH_DASH:
                switch (nameTarget) {
                    case PROJECT:
                        return context.getString(R.string.project_rename_error_start_dash);
                    case SITE:
                        return context.getString(R.string.site_name_error_start_dash);
                    case GCP:
                        return context.getString(R.string.gcp_rename_error_start_dash);
                    case GCP_COLLECTION:
                        return context.getString(R.string.gcp_collection_rename_error_start_dash);
                    default:
                        break;
                }
                break;
            case END_WITH_SPACE:
                switch (nameTarget) {
                    case PROJECT:
                        return context.getString(R.string.project_rename_error_end_space);
                    case SITE:
                        return context.getString(R.string.site_name_error_end_space);
                    case GCP:
                        return context.getString(R.string.gcp_rename_error_end_space);
                    case GCP_COLLECTION:
                        return context.getString(R.string.gcp_collection_rename_error_end_space);
                    default:
                        break;
                }
                break;
            case END_WITH_DOT:
                switch (nameTarget) {
                    case PROJECT:
                        return context.getString(R.string.project_rename_error_end_dot);
                    case SITE:
                        return context.getString(R.string.site_name_error_end_dot);
                    case GCP:
                        return context.getString(R.string.gcp_rename_error_end_dot);
                    case GCP_COLLECTION:
                        return context.getString(R.string.gcp_collection_rename_error_end_dot);
                    default:
                        break;
                }
                break;
            case CONTAIN_SLASHES:
                switch (nameTarget) {
                    case PROJECT:
                        return context.getString(R.string.project_rename_error_slash);
                    case SITE:
                        return context.getString(R.string.site_name_error_slash);
                    case GCP:
                        return context.getString(R.string.gcp_rename_error_slash);
                    case GCP_COLLECTION:
                        return context.getString(R.string.gcp_collection_rename_error_slash);
                    default:
                        break;
                }
                break;
        }
        return "";
    }

}
