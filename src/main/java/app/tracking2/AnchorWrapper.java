/*
 * Wraps an ARCore anchor. The pose field is fixed when the object is built, while toPose reads the
 * anchor's pose again on each call.
 */
package app.tracking2;

import com.google.ar.core.Anchor;

import matrix4.Matrix4;
import app.tracking.ArFrameState;

public class AnchorWrapper
{
	public Matrix4 pose;
	public Anchor anchor;

	public AnchorWrapper (Anchor anchor)
	{
		this.anchor = anchor;
		this.pose = ArCoreSessionManager.poseToMatrix (anchor.getPose());
	}
	
	public ArFrameState toPose ()
	{
		if (anchor == null) return null;
		return new ArFrameState(ArCoreSessionManager.poseToMatrix(anchor.getPose()));
	}
}
