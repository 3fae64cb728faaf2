package buffer;

import buffers.DataBuffer;

/**
 * The location recorder's accuracy gauge, fed with the accuracies of device GPS fixes.
 */
public class Buffer extends DataBuffer {
}
