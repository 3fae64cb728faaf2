/*
 * Mutable holder for one tracking session's state. The data buffer starts empty and every other
 * reference starts null.
 */
package app.gnss2;

import buffers.DataBuffer;
import app.tracking.ArFrameState;

import java.io.File;

public class TrackSession {
    public RtkLocation location = null;
    public RtkLocation lastLocation = null;
    public DataBuffer buffer = new DataBuffer();
    public GpsCsvLog csvLog = null;
    public ArFrameState bestFixPose = null;
    public ArFrameState lastPose = null;
    public File file;
}
