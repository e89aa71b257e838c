/*
 * Holds one capture record: its id, the source device's id and name, a timestamp, a file path, a
 * preview image name, a record time and a selection flag. Getters and setters are the only access
 * to this state. It implements Parcelable, and its CREATOR builds each instance through the Parcel
 * constructor.
 */
package com.obnorel.chere.service;

import android.os.Parcel;
import android.os.Parcelable;

public class Capture implements Parcelable {

	/** 截屏id */
	private int id;
	/** 设备id */
	private int deviceId;
	/** 设备名 */
	private String deviceName;
	/** 拍照/录像时间 */
	private long timstamp;
	/** 路径 */
	private String path;
	/** 录像预览图 */
	private String previewImgName;
	/**
	 * A millisecond value. DeviceManager.addCaptureFile sets it from the same Calendar reading as
	 * timstamp.
	 */
	private long recordTime;
	/** 是否选中 */
	private boolean isCheck = false;

	public Capture() {

	}

	@Override
	public int describeContents() {
		// Returning 0 marks no special contents, such as file descriptors, in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public Capture(Parcel source) {

	}

	/**
	 * Required by the Parcelable contract. newArray returns an array of the given size with every
	 * slot null.
	 */
	public static final Parcelable.Creator<Capture> CREATOR = new Parcelable.Creator<Capture>() {
		public Capture createFromParcel(Parcel source) {
			return new Capture(source);
		}

		public Capture[] newArray(int size) {
			return new Capture[size];
		}
	};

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

	public long getTimstamp() {
		return timstamp;
	}

	public void setTimstamp(long timstamp) {
		this.timstamp = timstamp;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPreviewImgName() {
		return previewImgName;
	}

	public void setPreviewImgName(String previewImgName) {
		this.previewImgName = previewImgName;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
