/*
 * Defines the content URIs that callers use to reach the four tables of the user-data provider:
 * devices, device channels, snapshot images and recordings. Through BaseColumns, each nested class
 * also carries the standard _id and _count column names.
 */
package com.obnorel.chere.service.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserDataContract {
    public static class DeviceTable implements BaseColumns {
        /**
         * Appending a numeric row id to any of these URIs, such as .../device_table/3, gives the
         * single-row form that the provider also matches.
         */
        public static final Uri deviceTableUri = Uri.parse("content://com.obnorel.chere.providers.userdataprovider/device_table");
    }

    public static class ChannelTable implements BaseColumns {
        public static final Uri channelTableUri = Uri.parse("content://com.obnorel.chere.providers.userdataprovider/channel_table");
    }

    public static class ImageTable implements BaseColumns {
        public static final Uri imageTableUri = Uri.parse("content://com.obnorel.chere.providers.userdataprovider/image_table");
    }

    public static class RecordTable implements BaseColumns {
        public static final Uri recordTableUri = Uri.parse("content://com.obnorel.chere.providers.userdataprovider/record_table");
    }
}
