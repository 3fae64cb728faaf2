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

    /**
     * Only points and scale are set here; every statistic starts at zero until assigned.
     */
    public MeasurementData(float scale) {
        this.points = new ArrayList<>();
        this.scale = scale;
    }
}
