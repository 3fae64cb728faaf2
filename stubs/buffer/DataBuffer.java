// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package buffer;

/**
 * Raw receiver measurements kept by a peripheral while a recording runs. The app only reads the
 * peripheral's reference to it.
 */
public class DataBuffer {
}
