/*
 * Creates the SQLite schema for four tables (devices, channels, snapshot images and recordings),
 * taking every table and column name from UserDataMeta. onCreate runs the four create statements
 * once, when the database file is first made. onUpgrade does nothing, so a higher version leaves
 * existing tables exactly as they were.
 */
package com.obnorel.chere.service.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class  SqlHelper extends SQLiteOpenHelper{

	
	public SqlHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	

	/**
	 * _id is the first column and autoincrements. DeviceHelpser reads new ids from column 0, which
	 * depends on this order. username falls back to 'admin' when an insert leaves it out.
	 */
	public static final String DEVICE_CREATE = "create table " +
			UserDataMeta.DeviceTable.TABLE_NAME +
			" (" +
			UserDataMeta.DeviceTable._ID +
			" integer primary key autoincrement, " +
			UserDataMeta.DeviceTable.DEVICE_NAME + 
			" text , " +
			UserDataMeta.DeviceTable.DEVICE_REG_TYPE +
			" text ," +
			UserDataMeta.DeviceTable.DEVICE_DOMAIN +
			" text, " +
			UserDataMeta.DeviceTable.DEVICE_PORT +
			" integer ," +
			UserDataMeta.DeviceTable.DEVICE_USERNAME +
			" text default \'admin\',"+
			UserDataMeta.DeviceTable.DEVICE_PASSWORD +
			" text ," +
			UserDataMeta.DeviceTable.DEVICE_COUNT +
			" integer" +
			");";
	
	/**
	 * device_id is required. fps defaults to 5, chn to 0 and stream to 1, which is the stream
	 * value rows get from DeviceHelpser.addChannel.
	 */
	private static final String CHANNEL_CREATE = "create table " +
			UserDataMeta.ChannelTable.TABLE_NAME +
			" (" +
			UserDataMeta.ChannelTable._ID +
			" integer primary key autoincrement, " +
			UserDataMeta.ChannelTable.DEVICE_ID +
			" integer not null, " +
			UserDataMeta.ChannelTable.CHANNEL_ALIAS +
			" text, " +
			UserDataMeta.ChannelTable.CHANNEL_FPS +
			" integer default 5, " +
			UserDataMeta.ChannelTable.CHN +
			" integer default 0, " +
			UserDataMeta.ChannelTable.CHNANEL_STREAM+
			" integer default 1" +
			");";

	/**
	 * snapshot_time defaults to 0 when it is not supplied.
	 */
	private static final String IMAGE_CREATE = "create table " +
			UserDataMeta.DeviceImageTable.TABLE_NAME +
			" (" +
			UserDataMeta.DeviceImageTable._ID +
			" integer primary key autoincrement, " +
			UserDataMeta.DeviceImageTable.DEVICE_ID+
			" integer not null, " +
			UserDataMeta.DeviceImageTable.DEVICE_NAME +
			" text, " +
			UserDataMeta.DeviceImageTable.SNAP_SHOT_TIME +
			" integer default 0, " +

			UserDataMeta.DeviceImageTable.IMAGE_PATH +
			" text " +
			
			");";
	/**
	 * Both time columns default to 0 when they are not supplied. record_preview_img is free text.
	 */
	private static final String RECORD_CREATE = "create table " +
			UserDataMeta.DeviceRecordTable.TABLE_NAME +
			" (" +
			UserDataMeta.DeviceRecordTable._ID +
			" integer primary key autoincrement, " +
			UserDataMeta.DeviceRecordTable.DEVICE_ID+
			" integer not null, " +
			UserDataMeta.DeviceRecordTable.DEVICE_NAME +
			" text, " +
			UserDataMeta.DeviceRecordTable.RECORD_TIME +
			" bigint default 0, " +

			UserDataMeta.DeviceRecordTable.RECORD_TIMESTAMP +
			" bigint default 0, " +
			
			
			UserDataMeta.DeviceRecordTable.RECORD_PATH +
			" text, " +
			
			UserDataMeta.DeviceRecordTable.RECORD_PREVIEW_IMG+
			" text " +
			");";
	
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The statements declare no foreign keys, so their order does not matter.
		db.execSQL(DEVICE_CREATE);
		
		db.execSQL(CHANNEL_CREATE);
		
		db.execSQL(IMAGE_CREATE);
		db.execSQL(RECORD_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		super.close();
	}



	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	
	
	

}
