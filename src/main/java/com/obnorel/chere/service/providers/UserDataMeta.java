/*
 * Holds the names that the provider, SqlHelper and DeviceHelpser must agree on: the content
 * authority, the database name and version, and, for each of four tables, its name, columns,
 * content URI and MIME types. Each nested class implements BaseColumns, so every table is keyed by
 * the standard _id column.
 */
package com.obnorel.chere.service.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserDataMeta {


	

	/**
	 * Every CONTENT_URI below is built from this authority, so it has to match the authority the
	 * provider is registered under, or resolver calls will find no provider.
	 */
	public static final String AUTHORIY = "com.obnorel.chere.providers.userdataprovider";
	
	public static final int DATABASE_VERSION = 1;
	public static final String DB_NAME = "userdata";
	
	public static class DeviceTable implements BaseColumns {
		public static final String TABLE_NAME = "device_table";
		public static final String DEVICE_NAME = "device_name";
		public static final String DEVICE_REG_TYPE = "register_type";
		public static final String DEVICE_DOMAIN =  "domain";
		public static final String DEVICE_PORT = "port";
		public static final String DEVICE_USERNAME = "username";
		public static final String DEVICE_PASSWORD = "password";
		public static final String DEVICE_COUNT  = "count";
		
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORIY + "/" + TABLE_NAME);
		/**
		 * The dir type describes a set of rows and the item type a single row, each suffixed with
		 * the table name.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ TABLE_NAME;
		/**
		 * Same value as BaseColumns._ID, namely "_id". It is declared again here so callers can
		 * write DeviceTable._ID.
		 */
		public static final String _ID = BaseColumns._ID;
		
	}
	public static class ChannelTable implements BaseColumns{
		public static final String TABLE_NAME = "channel_table";
		
		/**
		 * Holds the owning device's _id. The image and record tables use the same column name for
		 * the same link.
		 */
		public static final String DEVICE_ID = "device_id";
		public static final String CHANNEL_ALIAS ="alias";
		public static final String CHANNEL_FPS = "fps";
		/**
		 * Column name "stream". SqlHelper gives it a default of 1.
		 */
		public static final String CHNANEL_STREAM = "stream";
		public static final String CHN = "chn";
		
		
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORIY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ TABLE_NAME;
		public static final String _ID = BaseColumns._ID;
	}

	public static class DeviceImageTable  implements BaseColumns {
		public static final String TABLE_NAME = "image_table";
		
		
		public static final String DEVICE_ID = "device_id";
		public static final String DEVICE_NAME = "device_name";
		/**
		 * DeviceHelpser fills this with System.currentTimeMillis() at insert time.
		 */
		public static final String SNAP_SHOT_TIME = "snapshot_time";
		public static final String IMAGE_PATH = "image_abs_path";
		
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORIY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ TABLE_NAME;
		public static final String _ID = BaseColumns._ID;
		
	}
	public static class DeviceRecordTable  implements BaseColumns {
		public static final String TABLE_NAME = "record_table";
		
		
		public static final String DEVICE_ID = "device_id";
		public static final String DEVICE_NAME = "device_name";
		/**
		 * Both this and RECORD_TIME are stored as bigint and are read back as long values.
		 */
		public static final String RECORD_TIMESTAMP = "record_timestamp";
		public static final String RECORD_PATH = "record_abs_path";
		public static final String RECORD_TIME = "record_time";
		public static final String RECORD_PREVIEW_IMG = "record_preview_img";
		
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORIY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ TABLE_NAME;
		public static final String _ID = BaseColumns._ID;
		
	}
}
