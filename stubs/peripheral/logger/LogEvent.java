// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package peripheral.logger;

/**
 * Kind of a Bluetooth log entry; its name is written into the entry.
 */
public enum LogEvent {
    DID_RECEIVE
}
