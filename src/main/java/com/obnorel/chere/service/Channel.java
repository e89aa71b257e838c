/*
 * Holds one camera channel of a device: its name, stream mode, enabled flag, list position and the
 * file names a playback search returns. DeviceRepository builds these with mode 1 when it creates
 * a device's channels, LiveStreamManager reads the mode when starting a stream, and stopSlot may
 * clear the enabled flag.
 */
package com.obnorel.chere.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Channel implements Parcelable {
	
	private int handle;
	private String name="";
	/**
	 * Passed to NativeVideo.start as the video mode; addChannels also sets 1 explicitly.
	 */
	private int mode=1;
	private boolean enabled=false;
	private boolean locked=false;
	private int index;
	private long timestamp;
	private int deviceId;
	private int position;
	/**
	 * NativeVideo.playbackSearch fills this list in place. getFileList returns this same list
	 * object, so changes made through it change the channel's list.
	 */
	private ArrayList<String> fileList=new ArrayList<String>();
	
	public Channel()
	{
	}	

	public Channel(Parcel in) {

	}

	public String getName() {

		return name;
	}

	public void setDeviceId(int id) {
		deviceId = id;
	}

	public void setTimestamp(long time) {
		timestamp = time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean rs) {
		this.enabled = rs;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int value) {
		position = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
	
	public int getMode()
	{
		return this.mode;
	}
	
	public void setMode(int mode)
	{
		this.mode=mode;
	}
	
	public ArrayList<String> getFileList()
	{
		return this.fileList;
	}

	/**
	 * Android finds this static field by name to rebuild Channel objects and arrays from a Parcel;
	 * each object is built through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {

		@Override
		public Channel createFromParcel(Parcel source) {
			return new Channel(source);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};

}
