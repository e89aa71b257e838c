/*
 * Builds the SQLite schema behind the user-data provider. It has four tables, each keyed by an
 * autoincrement _id, and the channel, image and record tables point at a device only through a
 * plain device_id integer. SQLiteOpenHelper runs onCreate once, when the database file is first
 * made, with the name and version the provider passes in.
 */
package com.obnorel.chere.service.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDataDbHelper extends SQLiteOpenHelper {

    public UserDataDbHelper(final Context context, final String name, final int version)
    {
        // A null cursor factory makes queries return the default cursor type.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        // register_type is a text column, yet the repository stores a port number in it as a
        // string and parses it back with Integer.parseInt.
        db.execSQL("create table device_table (_id integer primary key autoincrement, " +
                "device_name text , register_type text ,domain text, port integer ,username text default 'admin',password text ,count integer" + ");");
        db.execSQL("create table channel_table (_id integer primary key autoincrement, " +
                "device_id integer not null" + ", " +
                "alias text" + ", " +
                "fps integer default 5" + ", " +
                "chn integer default 0" + ", " +
                "stream integer default 1" + ");");
        db.execSQL("create table image_table (_id integer primary key autoincrement, " +
                "device_id integer not null" + ", " +
                "device_name text" + ", " +
                "snapshot_time integer default 0" + ", " +
                "image_abs_path text " + ");");
        db.execSQL("create table record_table (_id integer primary key autoincrement, " +
                "device_id integer not null" + ", " +
                "device_name text" + ", " +
                "record_time bigint default 0" + ", " +
                "record_timestamp bigint default 0" + ", " +
                "record_abs_path text" + ", " +
                "record_preview_img text " + ");");
    }

    /**
     * The body is empty, so raising the version leaves existing tables as they are, and a changed
     * schema only reaches databases created from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
