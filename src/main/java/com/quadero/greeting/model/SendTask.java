/*
 * Describes one sending job: the receivers, the candidate message texts and a Schedule. It is
 * Parcelable for passing between components, and Serializable because SendEngine persists it
 * inside SendTaskWithRecord. missingField tells an editor which part still has to be filled in.
 */
package com.quadero.greeting.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SendTask implements Parcelable, Serializable, Cloneable {

	public enum Field {
		Contacts, Messages, Schedule,
	}

	private static final long serialVersionUID = 4039904892217861905L;

	public ArrayList<ContactNumber> receivers = new ArrayList<ContactNumber>();

	public ArrayList<String> messages = new ArrayList<String>();

	public Schedule schedule = new Schedule();

	public SendTask() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the three parts back in this same order: receivers, messages,
		// schedule.
		dest.writeList(receivers);
		dest.writeStringList(messages);
		dest.writeParcelable(schedule, 0);
	}

	/**
	 * Checks contacts, messages and schedule in that order and returns the first empty one, or
	 * null when all three are set. No receivers gives Contacts even if the messages are also
	 * empty.
	 */
	public Field missingField() {
		return receivers.isEmpty() ? Field.Contacts
				: (messages.isEmpty() ? Field.Messages
						: (schedule.isEmpty ? Field.Schedule : null));
	}

	@Override
	public String toString() {
		return "SendTask [receivers=" + receivers + ", messages=" + messages
				+ ", schedule=" + schedule + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((messages == null) ? 0 : messages.hashCode());
		result = prime * result
				+ ((receivers == null) ? 0 : receivers.hashCode());
		result = prime * result
				+ ((schedule == null) ? 0 : schedule.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SendTask other = (SendTask) obj;
		if (messages == null) {
			if (other.messages != null)
				return false;
		} else if (!messages.equals(other.messages))
			return false;
		if (receivers == null) {
			if (other.receivers != null)
				return false;
		} else if (!receivers.equals(other.receivers))
			return false;
		if (schedule == null) {
			if (other.schedule != null)
				return false;
		} else if (!schedule.equals(other.schedule))
			return false;
		return true;
	}

	public static Parcelable.Creator<SendTask> CREATOR = new Creator<SendTask>() {

		@Override
		public SendTask[] newArray(int size) {
			return new SendTask[size];
		}

		@Override
		public SendTask createFromParcel(Parcel source) {
			SendTask ret = new SendTask();
			source.readList(ret.receivers, ContactNumber.class.getClassLoader());
			source.readStringList(ret.messages);
			ret.schedule = source.readParcelable(Schedule.class
					.getClassLoader());
			return ret;
		}
	};

	@Override
	public SendTask clone() throws CloneNotSupportedException {
		SendTask ret = (SendTask) super.clone();
		ret.messages = (ArrayList<String>) messages.clone();
		ret.receivers = (ArrayList<ContactNumber>) receivers.clone();
		ret.schedule = schedule.clone();
		return ret;
	}
}
