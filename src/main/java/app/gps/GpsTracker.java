package app.gps;

import android.os.CountDownTimer;
import android.support.v4.media.a_2;
import android.support.v4.media.c_2;

import androidx.lifecycle.e0_2;

import app.gps2.GpsCallbacks;
import app.laser.LaserPeripheral;
import app.laser.LaserRecordingSession;

import eventbusmeta.SubscriberInfo;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.PlatformChecks;

import tracker.Accuracy;
import tracker.GpsCoordinate;

import intrinsics.Preconditions2;

import base.UnknownCaseException;

import eventbus.EventBus;
import eventbus.Subscribe;
import eventbus.SubscriberMethod;
import eventbus.SubscriberMethodFinder;

import java.util.List;

import hashing.HashMath;

/**
 * Subscribes itself to the default EventBus and keeps the latest fix, accuracies and laser
 * distance in tempState for AveragingTimer to sample.
 */
public final class GpsTracker {
	public enum MeasureMode {
		Laser,
		Constant,
		None
	}

	public final GpsCallbacks gps;
	/**
	 * -999 means no constant level was measured, and getMode relies on this value.
	 */
	public int measuredLevel;
	/**
	 * True until the first coordinate or laser measurement starts the timer.
	 */
	public boolean firstFixPending;
	public LaserPeripheral laserMeasurement;
	public LaserRecordingSession constantMeasurement;
	public CountDownTimer timer;

	public static final class TempState {
		public GpsCoordinate coordinate;
		public double accHor;
		public double accVer;
		public int laserDistance;

		/**
		 * Mask bits: 2 sets accHor to 99.0, 4 sets accVer to 99.0, and 8 sets laserDistance to 0.
		 * The coordinate argument is ignored and the field always starts null.
		 */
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

		/**
		 * equals and hashCode cover all four mutable fields, so the hash changes as updates
		 * arrive.
		 */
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
			final StringBuilder builder = c_2.c("TempSP(coordinate=").append(this.coordinate);
			builder.append(", accHor=").append(this.accHor);
			builder.append(", accVer=").append(this.accVer);
			builder.append(", laserDistance=");
			return a_2.b(builder, this.laserDistance, ')');
		}
	}

	@NotNull
	public final TempState tempState;

	public GpsTracker(@NotNull GpsCallbacks gps) {
		this.gps = gps;

		// Register this instance with the default event bus.
		EventBus eventBus = EventBus.getDefault();
		// On Android, registration fails with a RuntimeException if the event bus Android
		// components cannot be loaded.
		if (PlatformChecks.isAndroidSdkAvailable()) {
			boolean componentsAvailable = false;
			try {
				if (false) {
					throw (ClassNotFoundException) null;
				}
				// This only probes that the class loads. The value is unused.
				int componentsMarker = AndroidComponentsImpl.d;
				componentsAvailable = true;
			} catch (ClassNotFoundException e) {
				// The Android components of the event bus are missing.
			}
			if (!componentsAvailable) {
				throw new RuntimeException("It looks like you are using EventBus on Android, make sure to add the \"eventbus\" Android library to your dependencies.");
			}
		}
		SubscriberMethodFinder finder = eventBus.subscriberMethodFinder;
		// Subscriber methods are cached per class, so the scan below runs once per process.
		List<SubscriberMethod> subscriberMethods = (List<SubscriberMethod>) SubscriberMethodFinder.methodCache.get(GpsTracker.class);
		if (subscriberMethods == null) {
			SubscriberMethodFinder.FindState findState = finder.prepareFindState();
			findState.clazz = GpsTracker.class;
			findState.skipSuperClasses = false;
			findState.subscriberInfo = null;
			// Walks this class and its superclasses. Index info is used only when it matches the
			// current class, and reflection otherwise.
			while (findState.clazz != null) {
				SubscriberInfo currentInfo = findState.subscriberInfo;
				SubscriberInfo superInfo;
				if (currentInfo != null && currentInfo.getSuperSubscriberInfo() != null) {
					superInfo = findState.subscriberInfo.getSuperSubscriberInfo();
					if (findState.clazz != superInfo.getSubscriberClass()) {
						superInfo = null;
					}
				} else {
					superInfo = null;
				}
				findState.subscriberInfo = superInfo;
				if (superInfo != null) {
					for (SubscriberMethod subscriberMethod : superInfo.getSubscriberMethods()) {
						if (findState.checkAdd(subscriberMethod.method, subscriberMethod.eventType)) {
							findState.subscriberMethods.add(subscriberMethod);
						}
					}
				} else {
					finder.findUsingReflectionInSingleClass(findState);
				}
				findState.moveToSuperclass();
			}
			subscriberMethods = finder.getMethodsAndRelease(findState);
			// A class without @Subscribe methods cannot register.
			if (subscriberMethods.isEmpty()) {
				throw new UnknownCaseException(e0_2.a("Subscriber ", GpsTracker.class,
						" and its super classes have no public methods with the @Subscribe annotation"));
			}
			SubscriberMethodFinder.methodCache.put(GpsTracker.class, subscriberMethods);
		}
		synchronized (eventBus) {
			for (SubscriberMethod subscriberMethod : subscriberMethods) {
				eventBus.subscribe(this, subscriberMethod);
			}
		}

		measuredLevel = -999;
		firstFixPending = true;
		// Mask 14 (2 + 4 + 8) starts both accuracies at 99.0 and the distance at 0.
		tempState = new TempState(null, 0.0, 0.0, 0, 14);
	}

	@NotNull
	public final MeasureMode getMode() {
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
			this.tempState.accHor = accuracy.horizontal;
			this.tempState.accVer = accuracy.vertical;
		}
	}

	@Subscribe
	public final void gpsCoor(@Nullable GpsCoordinate coordinate) {
		if (coordinate != null) {
			// Only the first coordinate starts the timer, and only when there is no constant
			// measurement. The timer must be set before the first fix or this throws.
			if (this.firstFixPending && this.constantMeasurement == null) {
				if (this.timer != null) {
					this.timer.start();
					this.firstFixPending = false;
				} else {
					Preconditions2.throwUninitialized("timer");
					throw null;
				}
			}

			this.tempState.coordinate = coordinate;
		}
	}

}
