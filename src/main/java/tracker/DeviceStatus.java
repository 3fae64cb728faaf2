/*
 * Groups value types for a laser device: version information, a battery level, a four-integer
 * measurement, and LaserRequest, which encodes commands as four-byte packets. DeviceStatus itself
 * only holds three mutable public references and defines no equality. A request's encode method
 * picks a mode byte: a fixed one for turnOn at the back or bottom position, otherwise one that
 * LaserMode computes from the position and shot mode stored on its constant. buildPacket then
 * frames that byte with a header, the low byte of the duration and a checksum.
 */
package tracker;

import java.util.Arrays;

import app.laser.LaserRecordingSession;
import kotlin.collections.ArraysKt;
import kotlin.NoWhenBranchMatchedException;
import checks.Preconditions2;

public final class DeviceStatus {

	/**
	 * All three fields start null until a caller assigns them.
	 */
	public VersionInfo direction;
	public Battery battery;
	public Measurement authStatus;

	/**
	 * Pairs a software and a hardware version; either may be null, and equals and hashCode accept
	 * that.
	 */
	public static final class VersionInfo {

		public final FullVersion software;
		public final HardwareVersion hardware;

		public VersionInfo(FullVersion software, HardwareVersion hardware) {
			this.software = software;
			this.hardware = hardware;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof VersionInfo)) return false;
			VersionInfo that = (VersionInfo) o;
			if (!Preconditions2.areEqual(software, that.software)) return false;
			if (!Preconditions2.areEqual(hardware, that.hardware)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			int result = software != null ? software.hashCode() : 0;
			result = result * 31 + (hardware != null ? hardware.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("Version(");
			sb.append("software=").append(software).append(", ");
			sb.append("hardware=").append(hardware).append(")");
			return sb.toString();
		}
	}

	/**
	 * Four integer readings with no range checks; equality requires all four to match.
	 */
	public static final class Measurement {

		public final int start;
		public final int end;
		public final int distance;
		public final int quality;

		public Measurement(int start, int end, int distance, int quality) {
			this.start = start;
			this.end = end;
			this.distance = distance;
			this.quality = quality;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Measurement)) return false;
			Measurement that = (Measurement) o;
			if (start != that.start) return false;
			if (end != that.end) return false;
			if (distance != that.distance) return false;
			if (quality != that.quality) return false;
			return true;
		}

		@Override
		public int hashCode() {
			int result = Integer.hashCode(start);
			result = result * 31 + Integer.hashCode(end);
			result = result * 31 + Integer.hashCode(distance);
			result = result * 31 + Integer.hashCode(quality);
			return result;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("Measurement(");
			sb.append("start=").append(start).append(", ");
			sb.append("end=").append(end).append(", ");
			sb.append("distance=").append(distance).append(", ");
			sb.append("quality=").append(quality).append(")");
			return sb.toString();
		}
	}

	public static final class Battery {

		public final int percentage;

		/**
		 * No range is enforced, so values outside 0 to 100 are stored as given.
		 */
		public Battery(int percentage) {
			this.percentage = percentage;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Battery)) return false;
			Battery that = (Battery) o;
			if (percentage != that.percentage) return false;
			return true;
		}

		@Override
		public int hashCode() {
			return Integer.hashCode(percentage);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("Battery(");
			sb.append("percentage=").append(percentage).append(")");
			return sb.toString();
		}
	}

	public static final class FullVersion {

		public final byte major;
		public final byte minor;
		public final byte patch;
		public final byte build;
		public final String tag;
		public final Integer serial;

		/**
		 * mask is accepted but neither stored nor used.
		 */
		public FullVersion(byte major, byte minor, byte patch, byte build, String tag, Integer serial, int mask) {
			this.major = major;
			this.minor = minor;
			this.patch = patch;
			this.build = build;
			this.tag = tag;
			this.serial = serial;
		}

		/**
		 * Prints only the four numbers: 1, 2, 3 and 4 give 1.2.3.(4). tag and serial are left out,
		 * and a byte above 127 prints as a negative number, so (byte) 200 prints as -56.
		 */
		@Override
		public String toString() {
			return new StringBuilder()
					.append(this.major).append('.')
					.append(this.minor).append('.')
					.append(this.patch).append(".(")
					.append(this.build).append(')')
					.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof FullVersion)) return false;
			FullVersion that = (FullVersion) o;
			if (major != that.major) return false;
			if (minor != that.minor) return false;
			if (patch != that.patch) return false;
			if (build != that.build) return false;
			// tag and serial take part in equality.
			if (!Preconditions2.areEqual(tag, that.tag)) return false;
			if (!Preconditions2.areEqual(serial, that.serial)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			int result = Byte.hashCode(major);
			result = result * 31 + Byte.hashCode(minor);
			result = result * 31 + Byte.hashCode(patch);
			result = result * 31 + Byte.hashCode(build);
			result = result * 31 + (tag != null ? tag.hashCode() : 0);
			result = result * 31 + (serial != null ? serial.hashCode() : 0);
			return result;
		}
	}

	public static final class HardwareVersion {

		public final byte major;
		public final byte minor;

		public HardwareVersion(byte major, byte minor) {
			this.major = major;
			this.minor = minor;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HardwareVersion)) return false;
			HardwareVersion that = (HardwareVersion) o;
			if (major != that.major) return false;
			if (minor != that.minor) return false;
			return true;
		}

		@Override
		public int hashCode() {
			int result = Byte.hashCode(major);
			result = result * 31 + Byte.hashCode(minor);
			return result;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("Hardware(");
			sb.append("major=").append(major).append(", ");
			sb.append("minor=").append(minor).append(")");
			return sb.toString();
		}
	}

	public static final class LaserRequest {

		public final int duration;
		public final byte header;
		public LaserMode mode;
		public LaserRecordingSession.LaserPosition position;

		public LaserRequest(LaserRecordingSession.LaserPosition position, LaserMode mode, int duration) {
			this.duration = duration;
			// Every request starts with header byte 85.
			this.header = 85;
			this.mode = mode;
			// position is set only by this constructor and is read only by encode, and only for
			// turnOn.
			this.position = position;
		}

		/**
		 * Uses the mode argument, not the mode field. The duration keeps only its low 8 bits, so
		 * 300 becomes 44. The checksum is the byte-wrapped sum of the three bytes: header 85, mode
		 * 4 and duration 10 give 99 and the packet [85, 4, 10, 99]. With duration 200, stored as
		 * -56, the sum is 85 + 4 - 56 = 33.
		 */
		public final byte[] buildPacket(byte mode) {
			byte byteSum = 0;
			byte[] data = new byte[3];
			data[0] = this.header;
			data[1] = mode;
			data[2] = (byte)this.duration;
			// the fourth byte is the sum of the first three
			byteSum = (byte)(byteSum + data[0]);
			// For the three-byte array the last index is 2, so the loop adds indices 1 and 2 after
			// index 0.
			int last = ArraysKt.getLastIndex(data);
			if (1 <= last) {
				int i = 1;
				while (!false) {
					byteSum = (byte)(byteSum + data[i]);
					if (i == last) break;
					++i;
				}
			}
			// copyOf pads the array to length 4 with a zero byte, which the checksum then
			// replaces.
			byte[] result = Arrays.copyOf(data, 4);
			result[3] = byteSum;
			return result;
		}

		public final byte[] encode() {
			// Position-specific bytes apply only to turnOn with a request position of back or
			// bottom. Any other position or mode falls through to the mode's raw value, which
			// reads the position stored on the enum constant, not this request's position.
			if (mode == LaserMode.turnOn && position != null) switch (position) {
				case back: return buildPacket((byte) 20);
				case bottom: return buildPacket((byte) 4);
			}
			// A null mode throws NullPointerException here.
			byte rawMode = mode.getRawValue();
			return buildPacket(rawMode);
		}

		/**
		 * Leaves position null, so encode always uses the mode's raw value.
		 */
		public LaserRequest(LaserMode mode, int duration) {
			this.duration = duration;
			this.header = 85;
			this.mode = mode;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LaserRequest)) return false;
			// Only duration takes part in equality and hashing, so two requests that differ only
			// in mode or position are equal.
			LaserRequest that = (LaserRequest) o;
			if (duration != that.duration) return false;
			return true;
		}

		@Override
		public int hashCode() {
			return Integer.hashCode(duration);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("Request(");
			sb.append("duration=").append(duration).append(")");
			return sb.toString();
		}

		public enum LaserCommand {

			battery,
			version,
			reset;

			/**
			 * The default branch is reached only by a constant without a case, which throws
			 * NoWhenBranchMatchedException.
			 */
			public final byte getRawValue() {
				int result = 0;
				switch (LaserCommand.this) {
					case battery:
						result = 6;
						break;
					case version:
						result = 0;
						break;
					case reset:
						result = 7;
						break;
					default:
						NoWhenBranchMatchedException e = new NoWhenBranchMatchedException();
						throw e;
				}

				return (byte) result;
			}
		}

		public enum LaserMode {

			measurement(null, null),
			turnOn(null, null),
			turnOff(null, null);

			/**
			 * shotMode and position live on the shared enum constant, so setting them affects
			 * every request that uses that mode; all three constants start with both null.
			 */
			private LaserRecordingSession.ShotMode shotMode;
			private LaserRecordingSession.LaserPosition position;

			LaserMode(LaserRecordingSession.ShotMode shotMode, LaserRecordingSession.LaserPosition position){
				this.shotMode = shotMode;
				this.position = position;
			}

			public final LaserRecordingSession.ShotMode getShotMode() {
				return shotMode;
			}

			public final void setShotMode(LaserRecordingSession.ShotMode shotMode) {
				this.shotMode = shotMode;
			}

			public final LaserRecordingSession.LaserPosition getPosition() {
				return position;
			}

			public final void setPosition(LaserRecordingSession.LaserPosition position) {
				this.position = position;
			}

			public final byte getRawValue() {
				int result = 0;
				switch (LaserMode.this) {
					case measurement:
						// Adds the position byte and the shot-mode byte, each 0 when null, so with
						// both null the raw value is 0.
						byte prepByte = position == null ? 0 : position.getByte();
						result = prepByte + (shotMode == null ? 0 : shotMode.getByte());
						break;
					// turnOn adds 4 and turnOff adds 5 to the position byte, so with no position
					// they give 4 and 5; the sum is narrowed to a byte on return.
					case turnOn:
						result = (position == null ? 0 : position.getByte());
						result += 4;
						break;
					case turnOff:
						result = (position == null ? 0 : position.getByte());
						result += 5;
						break;
					default:
						NoWhenBranchMatchedException e = new NoWhenBranchMatchedException();
						throw e;
				}
				return (byte) result;
			}
		}
	}
}
