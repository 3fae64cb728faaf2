// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package feature;

/**
 * Whether a receiver setting is to be switched on or off.
 */
public enum FeatureState {
    ENABLE,
    DISABLE
}
