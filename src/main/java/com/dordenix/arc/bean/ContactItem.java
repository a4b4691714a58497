/*
 * A contact's name and number that travel between activities as a Parcelable and show as two lines
 * in the contacts list.
 */
package com.dordenix.arc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact picked for an SMS invite.
 */
public class ContactItem implements Parcelable {
	private final String name;
	private final String number;

	public ContactItem(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public String toString() {
		// ArrayAdapter shows each item's toString, so this gives the two-line row.
		return name + "\n" + number;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(number);
	}

	public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
		@Override
		public ContactItem createFromParcel(Parcel source) {
			// Reads follow the order in writeToParcel, name then number; changing either order
			// swaps the two fields.
			return new ContactItem(source.readString(), source.readString());
		}

		@Override
		public ContactItem[] newArray(int size) {
			return new ContactItem[size];
		}
	};
}
