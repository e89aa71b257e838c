/*
 * Holds one stored snapshot: its row id, the device's id and name, the time it was taken and the
 * image file's path. As a Parcelable it can be passed between components, and CREATOR rebuilds it
 * through the Parcel constructor.
 */
package com.obnorel.chere.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of image_table: a snapshot taken from a device.
 */
public class DeviceGroup implements Parcelable {

	private int id;
	private int deviceId;
	private String deviceName;
	private long snapshotTime;
	private String imagePath;

	public DeviceGroup()
	{}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (int, int, String, long,
	 * String). A change to one order must be made to the other, or values land in the wrong
	 * fields.
	 */
	public DeviceGroup(Parcel in) {
		id = in.readInt();
		deviceId = in.readInt();
		deviceName = in.readString();
		snapshotTime = in.readLong();
		imagePath = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setSnapshotTime(long snapshotTime) {
		this.snapshotTime = snapshotTime;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(deviceId);
		dest.writeString(deviceName);
		dest.writeLong(snapshotTime);
		dest.writeString(imagePath);
	}

	public static final Parcelable.Creator<DeviceGroup> CREATOR = new Parcelable.Creator<DeviceGroup>() {

		@Override
		public DeviceGroup createFromParcel(Parcel source) {
			return new DeviceGroup(source);
		}

		@Override
		public DeviceGroup[] newArray(int size) {
			return new DeviceGroup[size];
		}
	};
}
