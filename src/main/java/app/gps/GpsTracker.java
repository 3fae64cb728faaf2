/*
 * Holds the latest GPS and laser state for a measurement: EventBus delivers Accuracy and
 * GpsCoordinate events, which are copied into tempState, and the first coordinate starts the
 * averaging timer. getMode derives the measuring mode from whether a laser peripheral is attached
 * and whether measuredLevel has been set. timer must be assigned before the first coordinate
 * arrives.
 */
package app.gps;

import android.os.CountDownTimer;


import app.gps2.GpsCallbacks;
import app.laser.LaserPeripheral;
import app.laser.LaserRecordingSession;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


import tracker.Accuracy;
import tracker.GpsCoordinate;

import checks.Preconditions2;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;


import hashing.HashMath;

public final class GpsTracker {
	public enum MeasureMode {
		Laser,
		Constant,
		None
	}

	public final GpsCallbacks gps;
	public int measuredLevel;
	public boolean firstFixPending;
	public LaserPeripheral laserMeasurement;
	public LaserRecordingSession constantMeasurement;
	public CountDownTimer timer;

	public static final class TempState {
		public GpsCoordinate coordinate;
		public double accHor;
		public double accVer;
		public int laserDistance;

		public TempState(GpsCoordinate coordinate, double accHor,
						 double accVer, int laserDistance, int defaultsMask) {
			// Each set bit of defaultsMask replaces the matching argument with its default value.
			double horizontal = (defaultsMask & 2) != 0 ? 99.0 : accHor;
			double vertical = (defaultsMask & 4) != 0 ? 99.0 : accVer;
			int distance = (defaultsMask & 8) != 0 ? 0 : laserDistance;
			this.coordinate = null;
			this.accHor = horizontal;
			this.accVer = vertical;
			this.laserDistance = distance;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof TempState)) {
				return false;
			}
			final TempState that = (TempState) other;
			if (!Preconditions2.areEqual(this.coordinate, that.coordinate)) {
				return false;
			} else if (!Preconditions2.areEqual(this.accHor, that.accHor)) {
				return false;
			} else if (!Preconditions2.areEqual(this.accVer, that.accVer)) {
				return false;
			}
			return this.laserDistance == that.laserDistance;
		}

		@Override
		public int hashCode() {
			final GpsCoordinate current = this.coordinate;
			int result = (current == null ? 0 : current.hashCode()) * 31;
			result = HashMath.combineHash(this.accHor, result, 31);
			result = HashMath.combineHash(this.accVer, result, 31);
			return Integer.hashCode(this.laserDistance) + result;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder("TempSP(coordinate=").append(this.coordinate);
			builder.append(", accHor=").append(this.accHor);
			builder.append(", accVer=").append(this.accVer);
			builder.append(", laserDistance=");
			return builder.append(this.laserDistance).append(')').toString();
		}
	}

	@NotNull
	public final TempState tempState;

	public GpsTracker(@NotNull GpsCallbacks gps) {
		this.gps = gps;

		// Register this instance with the default event bus.
		EventBus eventBus = EventBus.getDefault();
		// EventBus.register(this): finds the @Subscribe methods of this class and subscribes them.
		eventBus.register(this);

		// -999 marks the level as unset, and getMode relies on that value.
		measuredLevel = -999;
		firstFixPending = true;
		// Mask 14 sets bits 2, 4 and 8, so both accuracies start at 99.0 and laserDistance at 0,
		// whatever the other arguments say.
		tempState = new TempState(null, 0.0, 0.0, 0, 14);
	}

	@NotNull
	public final MeasureMode getMode() {
		// Laser wins whenever a peripheral is attached, even if a level was set too; Constant
		// needs no peripheral and a level other than -999.
		if (this.laserMeasurement == null && this.measuredLevel == -999) {
			return MeasureMode.None;
		}

		@NotNull MeasureMode mode;
		if (this.laserMeasurement == null) {
			mode = MeasureMode.Constant;
		} else {
			mode = MeasureMode.Laser;
		}

		return mode;
	}


	@Subscribe
	public final void getAccuracy(@Nullable Accuracy accuracy) {
		if (accuracy != null) {
			// A null event leaves the previous accuracies in place.
			this.tempState.accHor = accuracy.horizontal;
			this.tempState.accVer = accuracy.vertical;
		}
	}

	@Subscribe
	public final void onCoordinate(@Nullable GpsCoordinate coordinate) {
		if (coordinate != null) {
			// Only the first coordinate starts the timer, and only while no constant measurement
			// session is set; clearing firstFixPending keeps later fixes from restarting it.
			if (this.firstFixPending && this.constantMeasurement == null) {
				if (this.timer != null) {
					this.timer.start();
					this.firstFixPending = false;
				} else {
					// Reaching this branch with timer still null throws, which is why timer has to
					// be set before the first coordinate.
					Preconditions2.throwUninitialized("timer");
					throw null;
				}
			}

			this.tempState.coordinate = coordinate;
		}
	}

}
