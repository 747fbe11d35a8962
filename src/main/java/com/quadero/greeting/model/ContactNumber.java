/*
 * Value object for one phone number of a contact: the display name, the number and the provider's
 * phone type code. It is Parcelable for passing between Android components, and Serializable so it
 * can be stored inside persisted tasks. Its toString shows only the name.
 */
package com.quadero.greeting.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import java.io.Serializable;

public class ContactNumber implements Parcelable, Serializable, Cloneable {

	private static final long serialVersionUID = -6606515333175334904L;

	public String displayName;

	public String number;

	public int type;

	public ContactNumber(String displayName, String number, int type) {
		this.displayName = displayName;
		this.number = number;
		this.type = type;
	}

	public CharSequence getTypeString(Resources res) {
		return ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, type, "");
	}

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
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
		ContactNumber other = (ContactNumber) obj;
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		return true;
	}

	//
	// Public static members
	//

	public static Parcelable.Creator<ContactNumber> CREATOR = new Creator<ContactNumber>() {

		@Override
		public ContactNumber[] newArray(int size) {
			return new ContactNumber[size];
		}

		@Override
		public ContactNumber createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these reads match writeToParcel's order:
			// name, number, type.
			return new ContactNumber(source.readString(), source.readString(),
					source.readInt());
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeString(number);
		dest.writeInt(type);
	}

	@Override
	public ContactNumber clone() {
		try {
			return (ContactNumber) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}
}
