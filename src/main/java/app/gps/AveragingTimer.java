/*
 * Collects one position sample per second while the countdown runs and reduces them to one
 * averaged sample when it ends. Each onTick reads the tracker's tempState, derives a survey
 * altitude, marks the sample valid or not, stores it in samples and reports it to tickListener.
 * onFinish averages the valid samples, or all of them when none is valid, reports a Success or
 * Failure to finishListener, then disables GPS updates on the tracker.
 */
package app.gps;

import android.os.CountDownTimer;

import app.laser.LaserRecordingSession;
import app.location.LocationUtils;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import logging.LogBuffer;

import tracker.EnvironmentData;
import tracker.GpsCoordinate;
import tracker.SolutionMessage;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;

/**
 * Timer that samples the tracker's position every second and averages the
 * samples when the countdown finishes.
 */
public final class AveragingTimer extends CountDownTimer {
	/**
	 * Every sample taken by onTick, valid or not, in tick order; onFinish reads it but never
	 * clears it.
	 */
	@NotNull
	public List<SolutionMessage> samples;
	public final GpsTracker tracker;
	public final int totalSeconds;

	// Receives the sample taken on every tick.
	public final Function1<Result2<SolutionMessage>, Unit> tickListener;

	// Receives the averaged result when the countdown finishes.
	public final Function1<Result2<SolutionMessage>, Unit> finishListener;

	public AveragingTimer(long totalTime,
						  @NotNull GpsTracker tracker,
						  int totalSeconds,
						  @NotNull Function1<? super Result2<SolutionMessage>,
								  Unit> tickListener,
						  @NotNull Function1<? super Result2<SolutionMessage>, Unit> finishListener) {
		// Ticks every 1000 ms, so totalTime sets how many samples are taken; totalSeconds is used
		// separately to turn remaining time into elapsed seconds and is passed into the final
		// SolutionMessage.
		super(totalTime, 1000L);
		this.tracker = tracker;
		this.totalSeconds = totalSeconds;
		this.tickListener = (Function1<Result2<SolutionMessage>, Unit>) tickListener;
		this.finishListener = (Function1<Result2<SolutionMessage>, Unit>) finishListener;

		samples = new ArrayList();
	}

	@Override
	public void onFinish() {
		GpsTracker gpsTracker = this.tracker;
		List<SolutionMessage> localSamples = this.samples;
		int subdivisions = this.totalSeconds;

		// filter the samples and checks for valid samples
		boolean enoughValid = false;

		List<SolutionMessage> validSamples = new ArrayList<>();
		Iterator<SolutionMessage> iterator = localSamples.iterator();
		while (iterator.hasNext()) {
			SolutionMessage element = iterator.next();
			if (element.valid) {
				validSamples.add(element);
			}
		}

		// At least half of all samples, rounded up, must be valid: 5 samples need ceil(2.5) = 3
		// valid, 4 samples need 2.
		if ((double) validSamples.size() >= Math.ceil((double) localSamples.size() / 2.0)) {
			enoughValid = true;
		}
		// calculate average over the valid samples, or over all samples if none is valid
		int finalSize = validSamples.isEmpty() ? localSamples.size() : validSamples.size();
		Date day = new Date();

		// Each field below gets its own pass over the same chosen list (valid samples, or all when
		// none is valid), so the iterator is recreated before every pass.
		double latitude = 0.0;
		Iterator<SolutionMessage> sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		GpsCoordinate coordinate;
		int coordinateCount = 0;
		while (sampleIterator.hasNext()) {
			coordinate = sampleIterator.next().environment.coordinate;
			// A sample without a coordinate adds 0 and is left out of coordinateCount. Latitudes 46.0,
			// 46.2 and one missing give 92.2 / 2 = 46.1.
			latitude += coordinate != null ? coordinate.latitude : 0.0;
			if (coordinate != null) {
				coordinateCount++;
			}

		}

		double longitude = 0.0;
		sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		while (sampleIterator.hasNext()) {
			coordinate = sampleIterator.next().environment.coordinate;
			longitude += coordinate != null ? coordinate.longitude : 0.0;
		}

		double referenceAltitude = 0.0;
		sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		while (sampleIterator.hasNext()) {
			coordinate = sampleIterator.next().environment.coordinate;
			referenceAltitude += coordinate != null ? coordinate.referenceAltitude : 0.0;
		}

		double measuredGeoidWave = 0.0;
		sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		while (sampleIterator.hasNext()) {
			coordinate = sampleIterator.next().environment.coordinate;
			measuredGeoidWave += coordinate != null ? coordinate.geoidSeparation : 0.0;
		}

		Double correctionHeight = null;
		List<Double> heights = new ArrayList<>();
		sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		while (sampleIterator.hasNext()) {
			Double height = sampleIterator.next().environment.correctionHeight;
			if (height != null) {
				heights.add(height);
			}
		}

		// Null correction heights are skipped before LocationUtils.median is applied; the distance
		// below is handled the same way.
		correctionHeight = LocationUtils.median(heights);
		double verticalSum = 0.0;
		sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		while (sampleIterator.hasNext()) {
			Double verticalAccuracy = sampleIterator.next().environment.verticalAccuracy;
			verticalSum += verticalAccuracy != null ? verticalAccuracy : 0.0;
		}
		Double verticalTotal = verticalSum;

		double horizontalSum = 0.0;
		sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		while (sampleIterator.hasNext()) {
			Double horizontalAccuracy = sampleIterator.next().environment.horizontalAccuracy;
			horizontalSum += horizontalAccuracy != null ? horizontalAccuracy : 0.0;
		}
		Double horizontalTotal = horizontalSum;

		List<Double> distances = new ArrayList<>();
		sampleIterator = validSamples.isEmpty() ? localSamples.iterator() : validSamples.iterator();

		while (sampleIterator.hasNext()) {
			Double sampleDistance = sampleIterator.next().environment.distance;
			if (sampleDistance != null) {
				distances.add(sampleDistance);
			}
		}

		Double medianDistance = LocationUtils.median(distances);
		// Coordinate sums are divided by the number of samples that had a coordinate, and by
		// finalSize only when none had one; longitude, altitude and geoid separation follow the
		// latitude example above because missing coordinates add 0.
		double coordinateDivisor = coordinateCount > 0 ? (double) coordinateCount : (double) finalSize;
		GpsCoordinate averageCoordinate = new GpsCoordinate(
				latitude / coordinateDivisor,
				longitude / coordinateDivisor,
				referenceAltitude / coordinateDivisor,
				measuredGeoidWave / coordinateDivisor
		);
		// Accuracies are averaged over finalSize, not coordinateCount, and a null accuracy counts
		// as 0: 2.0, null and 4.0 give 6.0 / 3 = 2.0.
		EnvironmentData environment = new EnvironmentData(day, averageCoordinate, correctionHeight,
				verticalTotal == null ? null : verticalTotal / (double) finalSize,
				horizontalTotal == null ? null : horizontalTotal / (double) finalSize, medianDistance);
		Result2<SolutionMessage> result;
		// Both branches carry the averaged sample; only Failure adds an exception, so listeners
		// can still read the position when too few samples were valid.
		if (enoughValid) {
			result = new Result2.Success<>(new SolutionMessage(environment, subdivisions, enoughValid));
		} else {
			result = new Result2.Failure<>(new Exception("Error"), new SolutionMessage(environment, subdivisions, enoughValid));
		}

		List<String> lines = LogBuffer.lines;
		this.finishListener.invoke(result);

		gpsTracker.gps.disableUpdates();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		GpsTracker tracker = this.tracker;
		GpsTracker.MeasureMode mode = tracker.getMode(); // locally stored MeasureMode for this onTick event
		Date day = new Date(); // locally stored the Date when onTick is being called
		GpsCoordinate coordinate = tracker.tempState.coordinate;
		Double surveyAltitude; // for calculating surveyAltitude depending upon coordinates;
		// Without a coordinate there is no altitude to correct, so surveyAltitude stays null for
		// this tick.
		if (coordinate == null) {
			surveyAltitude = null;
		} else {
			double x = coordinate.altitude;
			double offset;
			switch (mode) {
				case Laser: {
					// laserDistance is scaled by 1/1000 and both LogBuffer offsets by 1/100 before
					// all are summed and subtracted from the altitude; laserDistance 1500
					// contributes 1.5.
					double offsetMeters = (double) tracker.tempState.laserDistance / 1000;
					offset = LogBuffer.baseOffset / 100.0 + (LogBuffer.laserOffset / 100.0 + offsetMeters);
					break;
				}
				case Constant: {
					// In Constant mode measuredLevel takes the place of the laser reading and the
					// laser offset is not added.
					offset = (double) tracker.measuredLevel / 1000 + LogBuffer.baseOffset / 100;
					break;
				}
				case None: {
					offset = LogBuffer.baseOffset / 100;
					break;
				}
				default: {

					throw new NoWhenBranchMatchedException();
				}
			}
			surveyAltitude = x - offset;
		}
		Double accVer = tracker.tempState.accVer;
		Double accHor = tracker.tempState.accHor;
		Double distance;
		// distance keeps the raw, unscaled reading for the mode, laser distance or measuredLevel,
		// and 0 when the mode is None.
		switch (mode) {
			case Laser: {
				distance = (double) tracker.tempState.laserDistance;
				break;
			}
			case Constant: {
				distance = (double) tracker.measuredLevel;
				break;
			}
			case None: {
				distance = 0.0;
				break;
			}
			default: {
				throw new NoWhenBranchMatchedException();
			}
		}

		EnvironmentData environment = new EnvironmentData(day, coordinate, surveyAltitude, accVer, accHor, distance);
		// The int cast applies before the division: with totalSeconds 10 and 7400 ms left this
		// gives 10 - 7 = 3.
		int elapsedSeconds = totalSeconds - (int) millisUntilFinished / 1000;
		boolean valid = true;
		// Accuracy limits are checked first, and a sample failing them is invalid whatever the
		// laser reads. tempState starts with both accuracies at 99.0, so ticks before the first
		// Accuracy event are judged against that value.
		if (tracker.tempState.accVer <= LogBuffer.maxVerticalAccuracy && tracker.tempState.accHor <= LogBuffer.maxHorizontalAccuracy) {
			int laserDistance = tracker.tempState.laserDistance;

			// Laser readings beyond the reach of the current mounting position are rejected.
			LaserRecordingSession bottomSession = tracker.constantMeasurement;
			// Both limits read the same constantMeasurement session, so its position alone decides
			// whether the 40000 or the 20000 limit applies.
			LaserRecordingSession backSession = tracker.constantMeasurement;
			if (laserDistance > 40000
					&& (bottomSession != null ? bottomSession.position : null) == LaserRecordingSession.LaserPosition.bottom) {
				valid = false;
			} else if (laserDistance > 20000
					&& (backSession != null ? backSession.position : null) == LaserRecordingSession.LaserPosition.back) {
				valid = false;
			} else if ((tracker.getMode() == GpsTracker.MeasureMode.Laser ? (tracker.tempState.laserDistance > 0 ? 1 : 0) : 1) == 0) {
				valid = false;
			}
		} else {
			valid = false;
		}

		SolutionMessage sample = new SolutionMessage(environment, elapsedSeconds, valid);
		List<String> lines = LogBuffer.lines;
		// Invalid samples are kept too; onFinish decides which ones are averaged.
		samples.add(sample);
		if (sample.valid) {
			this.tickListener.invoke(new Result2.Success<>(sample));
		} else {
			this.tickListener.invoke(new Result2.Failure<>(new Exception("Error"), sample));

		}

	}



}
