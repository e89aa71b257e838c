/*
 * Describes one saved recording: a display name, video and thumbnail paths, start and end times in
 * milliseconds, a channel value and a type value. DeviceRepository creates these in addRecord,
 * keeps them in a cached list, and finds and deletes them by the channel value.
 */
package com.obnorel.chere.service;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordFile implements Parcelable {

	private String fileName;
	private String filePath;
	private String thumbPath;
	/**
	 * Milliseconds since the epoch; addRecord sets it from Calendar.getTimeInMillis.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Key used by getRecord and deleteRecord. addRecord does not set it, so a record it creates
	 * keeps 0.
	 */
	private int channel;
	private boolean locked = false;
	private int fileType;
	
	public RecordFile()
	{}	

	public RecordFile(Parcel in) {
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getFileType() {
		return fileType;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
	}
	
	public String getFilePath() {
		return filePath;
	}
	public long getEndTime() {
		return endTime;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	
	/**
	 * Android finds this static field by name to rebuild RecordFile objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<RecordFile> CREATOR = new Parcelable.Creator<RecordFile>() {

		@Override
		public RecordFile createFromParcel(Parcel source) {
			return new RecordFile(source);
		}

		@Override
		public RecordFile[] newArray(int size) {
			return new RecordFile[size];
		}
	};

}
