/*
 * Fills a lookup table once, when the class loads, from each ValidationResult ordinal to a case
 * number from 1 to 4.
 */
package app.dialog2;

import app.gnss2.ConnectionManager;

// Maps each ValidationError ordinal to the case index used by a switch over it.
public class HostErrorSwitchMap {
    /**
     * Sized from values() so every ordinal is a valid index; any ordinal not assigned below keeps
     * the default 0.
     */
    public static final int[] validationErrorCases = new int[ConnectionManager.ValidationResult.values().length];

    static {
        // Each assignment has its own try, so if one constant is absent at run time
        // (NoSuchFieldError) only that entry stays 0.
        try {
            validationErrorCases[ConnectionManager.ValidationResult.INVALID_HOST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            validationErrorCases[ConnectionManager.ValidationResult.INVALID_USERNAME_PASSWORD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            validationErrorCases[ConnectionManager.ValidationResult.INVALID_PORT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            validationErrorCases[ConnectionManager.ValidationResult.INVALID_UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
