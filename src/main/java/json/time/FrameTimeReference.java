/*
 * Turns a frame time into its distance from frameReference divided by one million. When
 * utcReference is set, its epoch milliseconds are added.
 */
package json.time;

import java.util.Date;

public final class FrameTimeReference {
	public Date utcReference;
    public long frameReference;
    
    public final double toUtcTime(long frameTime) {
        // Example: frameTime 3,500,000 with frameReference 1,000,000 gives 2.5. A set utcReference
        // adds its getTime() to that value unchanged.
        double timeValueInMicroseconds = (frameTime - frameReference);
        double norm =Math.pow(10 ,6);
        double ret = timeValueInMicroseconds/norm;
        if (utcReference == null) {
            return ret;
        }
        else {
            return utcReference.getTime()+ret;
        }
    }
    
    @Override
    public String toString() {
        // A missing UTC reference prints as null, and the text ends with a space.
        StringBuilder sBuffer = new StringBuilder();
        sBuffer.append("UTC reference is ").append((utcReference != null)? utcReference.getTime() : null)
            .append(" and frameReference is ").append(frameReference)
            .append(' ');

        return sBuffer.toString();
    }
}
