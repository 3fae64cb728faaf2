package camera.takephoto;

/**
 * One condition that TakePhotoChecker evaluates for each camera frame.
 */
public interface Check {
    /**
     * Reads the latest frame and updates the state of this check. Called once per frame.
     */
    void update();

    /**
     * Starts measuring again from the last seen frame.
     */
    void reset();
}
