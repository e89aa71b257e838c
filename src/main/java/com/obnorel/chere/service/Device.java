/*
 * Describes one recorder the app connects to: its address, ports, login name and password, the
 * channel count it was set up with, and the Channel objects built from that count.
 * DeviceRepository sets the id from storage and fills the channel list. LiveStreamManager records
 * the native session handle and the logged-in flag after NativeVideo.login succeeds, and clears
 * the flag when a device is logged out.
 */
package com.obnorel.chere.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Device implements Parcelable {
	
	private int id;
	private String address;	
	private String name;
	private String username;
	private String password;
	/**
	 * A port of 0 makes NativeVideo.login pass the address through CredentialHelper.decode before
	 * using it.
	 */
	private int port;
	private int httpPort;
	/**
	 * This is the requested count, and getChannels().size() can differ from it.
	 * DeviceRepository.updateDevice rebuilds the channels when the two differ.
	 */
	private int channelCount;
	private boolean loggedIn=false;
	private boolean pending=false;
	private List<Channel>  channels=new ArrayList<Channel>();
	/**
	 * Holds the session handle returned by NativeVideo.login. LiveStreamManager.stop treats 0 as
	 * no session and skips logout.
	 */
	private int handle;
	
	public Device()
	{
	}
	
	public Device(Parcel in) {
		
	}

	public String getName() {
		
		return name;
	}

	public void setPort(int value) {
		port=value;		
	}

	public void addChannel(Channel channel) {
		channels.add(channel);		
	}

	public void setName(String value) {
		name=value;
	}

	public void setLoggedIn(boolean value) {
		loggedIn=value;		
	}

	public int getPort() {
		return port;
	}

	public void setHttpPort(int value) {
		httpPort=value;		
	}

	public void setAddress(String value) {
		address=value;		
	}

	public String getAddress() {
		return address;
	}

	public void setChannelCount(int count) {
		channelCount=count;		
	}

	public void setUsername(String value) {
		username=value;		
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setId(int value) {
		id=value;		
	}

	public void setPassword(String value) {
		password=value;				
	}

	public String getUsername() {
		return username;
	}

	public void setHandle(int value) {
		handle=value;		
	}

	public String getPassword() {
		return password;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public int getId() {
		return id;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Returns the list itself rather than a copy, so updateDevice can clear it and addChannels can
	 * refill it through this getter.
	 */
	public List<Channel> getChannels() {
		return channels;
	}

	public int getHandle() {
		return handle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

	public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {

		@Override
		public Device createFromParcel(Parcel source) {
			return new Device(source);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

	

	

}
