/*
 * Holds a task's start time and repeat interval in milliseconds, plus a flag for a schedule the
 * user never set. It travels between screens either as a Parcel or through Java serialization.
 * equals and hashCode cover all three fields, so a Schedule read back from a Parcel equals the one
 * that was written.
 */
package com.quadero.greeting.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * When a task runs: time in ms, interval in ms (0 runs it once). isEmpty stays true until the
 * user sets the schedule.
 */
public class Schedule implements Parcelable, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public long time;

	public long interval;

	public boolean isEmpty = true;

	/**
	 * An interval of 0 or below counts as a one-time send.
	 */
	public boolean repeat() {
		return interval > 0;
	}

	@Override
	public String toString() {
		return "Schedule [time=" + time + ", interval=" + interval
				+ ", isEmpty=" + isEmpty + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + (int) (interval ^ (interval >>> 32));
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isEmpty ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes instead of using instanceof means a subclass never equals a plain
		// Schedule.
		if (getClass() != obj.getClass())
			return false;
		Schedule other = (Schedule) obj;
		return time == other.time && interval == other.interval
				&& isEmpty == other.isEmpty;
	}

	public static Parcelable.Creator<Schedule> CREATOR = new Creator<Schedule>() {

		@Override
		public Schedule[] newArray(int size) {
			return new Schedule[size];
		}

		@Override
		public Schedule createFromParcel(Parcel source) {
			// Must read in the order writeToParcel writes: time, interval, isEmpty.
			Schedule ret = new Schedule();
			ret.time = source.readLong();
			ret.interval = source.readLong();
			ret.isEmpty = source.readInt() != 0;
			return ret;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(time);
		dest.writeLong(interval);
		// The flag is written as the int 1 or 0, and createFromParcel treats any non-zero int as
		// true.
		dest.writeInt(isEmpty ? 1 : 0);
	}

	@Override
	public Schedule clone() {
		try {
			// All fields are primitives, so the shallow copy from Object.clone is a full,
			// independent copy; the class implements Cloneable, so the catch is never reached.
			return (Schedule) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}
}
