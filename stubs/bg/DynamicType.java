// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package bg;

/**
 * Dynamic model the receiver assumes for its antenna.
 */
public enum DynamicType {
    STATIONARY,
    PEDESTRIAN
}
