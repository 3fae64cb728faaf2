// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package status;

/**
 * Stage of a receiver software update, reported with a message.
 */
public enum ByteHolder {
    START_UPDATE,
    ERROR_UPDATE
}
