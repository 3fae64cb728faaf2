package app.common;

import app.gnss2.RtkLocation;

import java.util.ArrayList;

public class MeasurementData {
    public ArrayList<RtkLocation> points;
    public double sum = 0;
    public double sumSquares = 0;
    public double min = 0;
    public double max = 0;
    public double mean = 0;
    public double variance = 0;
    public double stdDev = 0;
    public float scale = 0;
    public int count = 0;
    // Running sums of the measured fixes; the altitude sum has the antenna offset removed.
    public double latitudeSum = 0;
    public double longitudeSum = 0;
    public double altitudeSum = 0;
    public double accuracySum = 0;
    public double verticalAccuracySum = 0;
    public double meanAccuracy = 0;
    public double meanVerticalAccuracy = 0;
    /** The antenna offset given to the constructor, subtracted from each altitude. */
    public float altitudeOffset = 0;

    /**
     * Only points and scale are set here; every statistic starts at zero until assigned.
     */
    public MeasurementData(float scale) {
        this.points = new ArrayList<>();
        this.scale = scale;
        this.altitudeOffset = scale;
    }
}
