/*
 * Reads and writes devices, their channels, snapshot images and recordings through the
 * ContentResolver, using the URIs and column names in UserDataMeta. Read methods query a table,
 * copy each cursor row into a new model object and close the cursor. Insert methods put the fields
 * into ContentValues, insert, and then query the returned URI to read the new row's id from column
 * 0. Updates and deletes match a single row on _id. No rows are cached; every call goes back to
 * the provider.
 */
package com.obnorel.chere.service.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obnorel.chere.service.Capture;
import com.obnorel.chere.service.Channel;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.Image;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceHelpser {
	private Context mContext;
	private static final String TAG = "SessionHelper";
	public DeviceHelpser(Context context){
		mContext = context;
	}
	DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * Returns every device ordered by _id, each with its channels loaded, so a table with n
	 * devices costs n + 1 queries. An empty table gives an empty list.
	 */
	public List<Device> getDeviceList(){
		List<Device> list = new ArrayList<Device>();
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(UserDataMeta.DeviceTable.CONTENT_URI, null, null, null,
				UserDataMeta.DeviceTable._ID + " ASC");
		while(cursor.moveToNext()){
			Device device = new Device();
			device.setId(cursor.getInt(cursor
					.getColumnIndex(UserDataMeta.DeviceTable._ID)));
			device.setDeviceName(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceTable.DEVICE_NAME)));
			device.setRegType(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceTable.DEVICE_REG_TYPE)));
			device.setDomain(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceTable.DEVICE_DOMAIN)));
			device.setPort(cursor.getInt(cursor.getColumnIndex(UserDataMeta.DeviceTable.DEVICE_PORT)));
			device.setUsername(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceTable.DEVICE_USERNAME)));
			device.setPwd(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceTable.DEVICE_PASSWORD)));
			device.setCount(cursor.getInt(cursor.getColumnIndex(UserDataMeta.DeviceTable.DEVICE_COUNT)));
			
			// Channels are matched on device_id, with the numeric id passed as a string argument,
			// for example "3" for device 3.
			Cursor cursor2 =  cr.query(UserDataMeta.ChannelTable.CONTENT_URI, null, UserDataMeta.ChannelTable.DEVICE_ID+ "=?",
					new String[]{device.getId() + ""}, UserDataMeta.ChannelTable._ID + " ASC");
			while(cursor2.moveToNext()){
				Channel channel = new Channel();
				channel.setDeviceId(device.getId());
				channel.setId(cursor2.getInt(cursor2.getColumnIndex(UserDataMeta.ChannelTable._ID)));
				channel.setAlias(cursor2.getString(cursor2.getColumnIndex(UserDataMeta.ChannelTable.CHANNEL_ALIAS)));
				channel.setStreamType(cursor2.getInt(cursor2.getColumnIndex(UserDataMeta.ChannelTable.CHNANEL_STREAM)));
				channel.setFps(cursor2.getInt(cursor2.getColumnIndex(UserDataMeta.ChannelTable.CHANNEL_FPS)));
				// No column holds these two values, so each load resets them: unchecked, with a
				// preview id of -1.
				channel.setCheck(false);
				channel.setPreviewID(-1);
				channel.setChn(cursor2.getInt(cursor2.getColumnIndex(UserDataMeta.ChannelTable.CHN)));
				device.addChannel(channel);
			}
			// The inner cursor is closed before the next device is read, so at most two cursors
			// are open at once.
			cursor2.close();
			list.add(device);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the new row's id, or -1 when the inserted URI yields no row. Only the device row is
	 * written; channels are added separately with addChannel, using the id returned here.
	 */
	public int addDevice(Device device){
		int id = -1;
		ContentValues values = new ContentValues();
		values.put(UserDataMeta.DeviceTable.DEVICE_NAME, device.getDeviceName());
		values.put(UserDataMeta.DeviceTable.DEVICE_REG_TYPE, device.getRegType());
		values.put(UserDataMeta.DeviceTable.DEVICE_DOMAIN, device.getDomain());
		values.put(UserDataMeta.DeviceTable.DEVICE_PORT, device.getPort());
		values.put(UserDataMeta.DeviceTable.DEVICE_USERNAME, device.getUsername());
		values.put(UserDataMeta.DeviceTable.DEVICE_PASSWORD, device.getPwd());
		values.put(UserDataMeta.DeviceTable.DEVICE_COUNT, device.getCount());
		
		Uri uri = mContext.getContentResolver().insert(UserDataMeta.DeviceTable.CONTENT_URI, values);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null );
		if (cursor.moveToFirst()) {//insert successful.
			// Column 0 is taken as the id. This relies on the provider's row query listing _id
			// first, as it is in the device table's create statement.
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	/**
	 * Returns the new channel id, or -1 as in addDevice. The stream type is not put, so the row
	 * gets the table default of 1.
	 */
	public int addChannel(Channel channel, int deviceId ){
		int id = -1;
		ContentValues values = new ContentValues();
		values.put(UserDataMeta.ChannelTable.DEVICE_ID, deviceId);
		values.put(UserDataMeta.ChannelTable.CHANNEL_ALIAS, channel.getAlias());
		values.put(UserDataMeta.ChannelTable.CHANNEL_FPS, channel.getFps());
		values.put(UserDataMeta.ChannelTable.CHN, channel.getChn());
		
		Uri uri = mContext.getContentResolver().insert(UserDataMeta.ChannelTable.CONTENT_URI, values);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null );
		if (cursor.moveToFirst()) {//insert successful.
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	/**
	 * No sort order is given, so the list order is whatever the provider returns.
	 */
	public List<Image> getImageFileList() {
		List<Image> list = new ArrayList<Image>();
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(UserDataMeta.DeviceImageTable.CONTENT_URI, null, null, null,
				null);
		while (cursor.moveToNext()) {
			Image image = new Image();
			image.setId(cursor.getInt(cursor
					.getColumnIndex(UserDataMeta.DeviceImageTable._ID)));
			image.setDeviceId(cursor.getInt(cursor.getColumnIndex(UserDataMeta.DeviceImageTable.DEVICE_ID)));
			image.setDeviceName(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceImageTable.DEVICE_NAME)));
			image.setTimstamp(cursor.getLong(cursor.getColumnIndex(UserDataMeta.DeviceImageTable.SNAP_SHOT_TIME)));
			image.setPath(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceImageTable.IMAGE_PATH)));
			list.add(image);
		}
		cursor.close();
		return list;
	}
	
	public List<Capture> getCaptureFileList() {
		List<Capture> list = new ArrayList<Capture>();
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(UserDataMeta.DeviceRecordTable.CONTENT_URI, null, null, null,
				null);
		while (cursor.moveToNext()) {
			Capture capture = new Capture();
			capture.setId(cursor.getInt(cursor
					.getColumnIndex(UserDataMeta.DeviceRecordTable._ID)));
			capture.setDeviceId(cursor.getInt(cursor.getColumnIndex(UserDataMeta.DeviceRecordTable.DEVICE_ID)));
			capture.setDeviceName(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceRecordTable.DEVICE_NAME)));
			capture.setTimstamp(cursor.getLong(cursor.getColumnIndex(UserDataMeta.DeviceRecordTable.RECORD_TIMESTAMP)));
			capture.setPath(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceRecordTable.RECORD_PATH)));
			capture.setRecordTime(cursor.getLong(cursor.getColumnIndex(UserDataMeta.DeviceRecordTable.RECORD_TIME)));
			capture.setPreviewImgName(cursor.getString(cursor.getColumnIndex(UserDataMeta.DeviceRecordTable.RECORD_PREVIEW_IMG)));
			list.add(capture);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * The snapshot time stored is the insert time, not a value from the image. The new id is
	 * written back into the passed image. If no row is found, the image's id is left unchanged.
	 */
	public void addImageFile( Image image) {
		ContentValues values = new ContentValues();
		values.put(UserDataMeta.DeviceImageTable.DEVICE_ID, image.getDeviceId());
		values.put(UserDataMeta.DeviceImageTable.DEVICE_NAME, image.getDeviceName());
		values.put(UserDataMeta.DeviceImageTable.SNAP_SHOT_TIME, System.currentTimeMillis());
		values.put(UserDataMeta.DeviceImageTable.IMAGE_PATH, image.getPath());
		Uri uri = this.mContext.getContentResolver().insert(UserDataMeta.DeviceImageTable.CONTENT_URI, values);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null );
		if (cursor.moveToFirst()) {//insert successful.
			image.setId(cursor.getInt(0));
		}
		
		cursor.close();
	}
	
	/**
	 * Unlike addImageFile, this stores the capture's own timestamp. On success it sets the new id
	 * on the capture.
	 */
	public void addCaptureFile(Capture capture){
		ContentValues values = new ContentValues();
		values.put(UserDataMeta.DeviceRecordTable.DEVICE_ID, capture.getDeviceId());
		values.put(UserDataMeta.DeviceRecordTable.DEVICE_NAME, capture.getDeviceName());
		values.put(UserDataMeta.DeviceRecordTable.RECORD_TIMESTAMP, capture.getTimstamp());
		values.put(UserDataMeta.DeviceRecordTable.RECORD_TIME, capture.getRecordTime());
		values.put(UserDataMeta.DeviceRecordTable.RECORD_PATH, capture.getPath());
		values.put(UserDataMeta.DeviceRecordTable.RECORD_PREVIEW_IMG, capture.getPreviewImgName());
		Uri uri = this.mContext.getContentResolver().insert(UserDataMeta.DeviceRecordTable.CONTENT_URI, values);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null );
		if (cursor.moveToFirst()) {//insert successful.
			capture.setId(cursor.getInt(0));
		}
		cursor.close();
	}
	
	/**
	 * Removes the matching record row only. The file at its stored path is not touched here.
	 */
	public void deleteCaptureFile(int id){
		mContext.getContentResolver().delete(UserDataMeta.DeviceRecordTable.CONTENT_URI, UserDataMeta.DeviceRecordTable._ID+"=?", new String[]{id+""});
	}
	
	public void deleteImageFile(int id){
		mContext.getContentResolver().delete(UserDataMeta.DeviceImageTable.CONTENT_URI, UserDataMeta.DeviceImageTable._ID+"=?", new String[]{id+""});
	}
	
	/**
	 * Overwrites every stored device column of the row whose _id equals device.getId(). If no row
	 * has that id, nothing changes. Channels are not updated here.
	 */
	public void modifyDevice(Device device){
		ContentValues values = new ContentValues();
		values.put(UserDataMeta.DeviceTable.DEVICE_NAME, device.getDeviceName());
		values.put(UserDataMeta.DeviceTable.DEVICE_REG_TYPE, device.getRegType());
		values.put(UserDataMeta.DeviceTable.DEVICE_DOMAIN, device.getDomain());
		values.put(UserDataMeta.DeviceTable.DEVICE_PORT, device.getPort());
		values.put(UserDataMeta.DeviceTable.DEVICE_USERNAME, device.getUsername());
		values.put(UserDataMeta.DeviceTable.DEVICE_PASSWORD, device.getPwd());
		values.put(UserDataMeta.DeviceTable.DEVICE_COUNT, device.getCount());
		mContext.getContentResolver().update(UserDataMeta.DeviceTable.CONTENT_URI, values, UserDataMeta.DeviceTable._ID+"=?", new String[]{device.getId()+""});
	}
	/**
	 * Removes only the device row. Rows in other tables that carry the same device id are not
	 * deleted by this call.
	 */
	public void deleteDevice(int id) {
		mContext.getContentResolver().delete(UserDataMeta.DeviceTable.CONTENT_URI, UserDataMeta.DeviceTable._ID+"=?", new String[]{id+""});
	}
	/**
	 * Fills only id, device id, alias and fps. Unlike getDeviceList, stream type and chn are not
	 * read, and no sort order is given.
	 */
	public List<Channel> getDeviceChannelList(int id) {
		Cursor cursor = mContext.getContentResolver().query(UserDataMeta.ChannelTable.CONTENT_URI, null, UserDataMeta.ChannelTable.DEVICE_ID + "=?", new String[]{id +""}, null);
		List<Channel> list = new ArrayList<Channel>();
		while (cursor.moveToNext()) {

			Channel channel = new Channel();
			channel.setId(cursor.getInt(cursor
					.getColumnIndex(UserDataMeta.ChannelTable._ID)));
			channel.setDeviceId(cursor.getInt(cursor.getColumnIndex(UserDataMeta.ChannelTable.DEVICE_ID)));
			channel.setAlias(cursor.getString(cursor.getColumnIndex(UserDataMeta.ChannelTable.CHANNEL_ALIAS)));
			channel.setFps(cursor.getInt(cursor.getColumnIndex(UserDataMeta.ChannelTable.CHANNEL_FPS)));
			list.add(channel);
			
		}
		cursor.close();
		
		return list;
	}
}
