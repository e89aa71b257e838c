/*
 * Converts between the app's Device, Channel, DeviceGroup and RecordFile objects and rows of the
 * user-data provider, working only through the ContentResolver and the contract URIs. Each add
 * method inserts a row, then queries the returned row URI to read back the generated _id, and
 * either returns it or stores it on the passed object. The load methods walk the cursors and map
 * each column onto a setter. loadDevices runs one extra channel query per device to attach that
 * device's channels. The column mapping is fixed per type, and an add and its matching load must
 * use the same mapping for values to survive a round trip.
 */
package com.obnorel.chere.service.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obnorel.chere.service.Channel;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.DeviceGroup;
import com.obnorel.chere.service.RecordFile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserDataRepository
{
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Used only to reach the ContentResolver, through which every operation here goes.
     */
    private Context context;

    public UserDataRepository(Context c)
    {
        context = c;
    }

    /**
     * Returns the new row's _id, or -1 if the read-back query finds no row. Name, index and
     * position are stored in alias, fps and chn, and stream is left at its default of 1.
     */
    public int addChannel(Channel channel, int deviceId)
    {
        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("alias", channel.getName());
        values.put("fps", channel.getIndex());
        values.put("chn", channel.getPosition());

        Uri rowUri = context.getContentResolver().insert(UserDataContract.ChannelTable.channelTableUri, values);
        Cursor cursor = context.getContentResolver().query(rowUri, null, null, null, null);
        int id = -1;
        if (cursor.moveToFirst())
        {
            // The projection is null, so the cursor holds every column in table order, and column
            // 0 is _id.
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the new device row's _id, or -1 if the read-back query finds no row.
     */
    public int addDevice(Device device)
    {
        ContentValues valuesDeviceTable = new ContentValues();
        valuesDeviceTable.put("device_name", device.getName());
        // getPort is written as text into register_type, while getHttpPort goes into the integer
        // port column. loadDevices reads them back the same way.
        valuesDeviceTable.put("register_type", device.getPort() + "");
        valuesDeviceTable.put("domain", device.getAddress());
        valuesDeviceTable.put("port", device.getHttpPort());
        valuesDeviceTable.put("username", device.getUsername());
        valuesDeviceTable.put("password", device.getPassword());
        valuesDeviceTable.put("count", device.getChannelCount());

        Uri rowUri = context.getContentResolver().insert(UserDataContract.DeviceTable.deviceTableUri, valuesDeviceTable);
        Cursor cursor = context.getContentResolver().query(rowUri, null, null, null, null);
        int id = -1;
        if (cursor.moveToFirst())
        {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Devices come back in ascending _id order, each carrying its channels, which are also in
     * ascending _id order. The channel query runs once per device row, so N devices cost N+1
     * queries.
     */
    public List<Device> loadDevices()
    {
        Device device;
        Channel channel;
        Cursor cursorDev;
        List<Device> devices = new ArrayList<Device>();
        cursorDev = context.getContentResolver().query(UserDataContract.DeviceTable.deviceTableUri, null, null, null, "_id ASC");
        while (cursorDev.moveToNext())
        {
            device = new Device();
            device.setId(cursorDev.getInt(cursorDev.getColumnIndex("_id")));
            device.setName(cursorDev.getString(cursorDev.getColumnIndex("device_name")));
            // Relies on register_type holding decimal text, as addDevice and updateDevice write
            // it; a null or non-numeric value throws NumberFormatException here.
            device.setPort(Integer.parseInt(cursorDev.getString(cursorDev.getColumnIndex("register_type"))));
            device.setAddress(cursorDev.getString(cursorDev.getColumnIndex("domain")));
            device.setHttpPort(cursorDev.getInt(cursorDev.getColumnIndex("port")));
            device.setUsername(cursorDev.getString(cursorDev.getColumnIndex("username")));
            device.setPassword(cursorDev.getString(cursorDev.getColumnIndex("password")));
            device.setChannelCount(cursorDev.getInt(cursorDev.getColumnIndex("count")));

            Cursor cursorChn = context.getContentResolver().query(UserDataContract.ChannelTable.channelTableUri, null, "device_id=?",
                    new String[]{device.getId() + ""}, "_id ASC");
            while (cursorChn.moveToNext())
            {
                channel = new Channel();
                channel.setDeviceId(device.getId());
                // The channel's handle is its channel_table _id, and its mode is read from the
                // stream column.
                channel.setHandle(cursorChn.getInt(cursorChn.getColumnIndex("_id")));
                channel.setName(cursorChn.getString(cursorChn.getColumnIndex("alias")));
                channel.setMode(cursorChn.getInt(cursorChn.getColumnIndex("stream")));
                channel.setIndex(cursorChn.getInt(cursorChn.getColumnIndex("fps")));
                // Enabled and timestamp are not stored; every loaded channel starts disabled with
                // timestamp -1.
                channel.setEnabled(false);
                channel.setTimestamp(-1L);
                channel.setPosition(cursorChn.getInt(cursorChn.getColumnIndex("chn")));
                device.addChannel(channel);
            }
            cursorChn.close();
            devices.add(device);
        }
        cursorDev.close();

        return devices;
    }

    /**
     * No sort order is passed, so the provider's default applies and images come back newest first
     * by _id.
     */
    public List<DeviceGroup> loadImages()
    {
        DeviceGroup deviceGroup;
        Cursor cursorImg;
        List<DeviceGroup> imageList = new ArrayList<>();
        cursorImg = context.getContentResolver().query(UserDataContract.ImageTable.imageTableUri, null, null, null, null);
        while (cursorImg.moveToNext())
        {
            deviceGroup = new DeviceGroup();
            deviceGroup.setId(cursorImg.getInt(cursorImg.getColumnIndex("_id")));
            deviceGroup.setDeviceId(cursorImg.getInt(cursorImg.getColumnIndex("device_id")));
            deviceGroup.setDeviceName(cursorImg.getString(cursorImg.getColumnIndex("device_name")));
            deviceGroup.setSnapshotTime(cursorImg.getLong(cursorImg.getColumnIndex("snapshot_time")));
            deviceGroup.setImagePath(cursorImg.getString(cursorImg.getColumnIndex("image_abs_path")));
            imageList.add(deviceGroup);
        }
        cursorImg.close();
        return imageList;
    }

    /**
     * Uses the same column mapping that addRecord writes: _id goes to channel, device_id to
     * fileType, device_name to fileName, record_timestamp to startTime, record_time to endTime,
     * record_abs_path to thumbPath and record_preview_img to filePath. No sort order is given, so
     * rows arrive newest first by _id.
     */
    public List<RecordFile> loadRecords()
    {
        RecordFile recordVo;
        Cursor cursorRec;
        List<RecordFile> recordList = new ArrayList<>();
        cursorRec = context.getContentResolver().query(UserDataContract.RecordTable.recordTableUri, null, null, null, null);
        while (cursorRec.moveToNext())
        {
            recordVo = new RecordFile();
            recordVo.setChannel(cursorRec.getInt(cursorRec.getColumnIndex("_id")));
            recordVo.setFileType(cursorRec.getInt(cursorRec.getColumnIndex("device_id")));
            recordVo.setFileName(cursorRec.getString(cursorRec.getColumnIndex("device_name")));
            recordVo.setStartTime(cursorRec.getLong(cursorRec.getColumnIndex("record_timestamp")));
            recordVo.setThumbPath(cursorRec.getString(cursorRec.getColumnIndex("record_abs_path")));
            recordVo.setEndTime(cursorRec.getLong(cursorRec.getColumnIndex("record_time")));
            recordVo.setFilePath(cursorRec.getString(cursorRec.getColumnIndex("record_preview_img")));

            recordList.add(recordVo);
        }
        cursorRec.close();

        return recordList;
    }

    /**
     * Returns the given device's channels, newest first by _id because no order is given. Only
     * handle, deviceId, name and index are filled; stream and chn are not read.
     */
    public List<Channel> loadChannels(int deviceId)
    {
        Cursor cursor = context.getContentResolver().query(UserDataContract.ChannelTable.channelTableUri, null, "device_id=?",
                new String[]{deviceId + ""}, null);

        List<Channel> channels = new ArrayList<Channel>();
        while (cursor.moveToNext())
        {
            Channel channel = new Channel();
            channel.setHandle(cursor.getInt(cursor.getColumnIndex("_id")));
            channel.setDeviceId(cursor.getInt(cursor.getColumnIndex("device_id")));
            channel.setName(cursor.getString(cursor.getColumnIndex("alias")));
            channel.setIndex(cursor.getInt(cursor.getColumnIndex("fps")));

            channels.add(channel);
        }
        cursor.close();
        return channels;
    }

    /**
     * Uses the same column mapping as loadRecords. Afterward, the new row's _id is stored into
     * recordFile through setChannel, the field that loadRecords also fills from _id.
     */
    public void addRecord(RecordFile recordFile)
    {
        ContentValues valuesRecordTable = new ContentValues();
        valuesRecordTable.put("device_id", recordFile.getFileType());
        valuesRecordTable.put("device_name", recordFile.getFileName());
        valuesRecordTable.put("record_timestamp", recordFile.getStartTime());
        valuesRecordTable.put("record_time", recordFile.getEndTime());
        valuesRecordTable.put("record_abs_path", recordFile.getThumbPath());
        valuesRecordTable.put("record_preview_img", recordFile.getFilePath());

        Uri newUri = context.getContentResolver().insert(UserDataContract.RecordTable.recordTableUri, valuesRecordTable);
        Cursor cursor = context.getContentResolver().query(newUri, null, null, null, null);
        if (cursor.moveToFirst())
        {
            recordFile.setChannel(cursor.getInt(0));
        }
        cursor.close();
    }

    /**
     * Ignores any time already on vo: snapshot_time is set to the current wall-clock time in
     * milliseconds. The new _id is then written back through setId.
     */
    public void addImage(DeviceGroup vo)
    {
        ContentValues valuesImageTable = new ContentValues();
        valuesImageTable.put("device_id", vo.getDeviceId());
        valuesImageTable.put("device_name", vo.getDeviceName());
        valuesImageTable.put("snapshot_time", System.currentTimeMillis());
        valuesImageTable.put("image_abs_path", vo.getImagePath());

        Uri newUri = context.getContentResolver().insert(UserDataContract.ImageTable.imageTableUri, valuesImageTable);
        Cursor cursor = context.getContentResolver().query(newUri, null, null, null, null);
        if (cursor.moveToFirst())
        {
            vo.setId(cursor.getInt(0));
        }
        cursor.close();
    }

    /**
     * Targets the row through an "_id=?" selection on the table URI rather than through an item
     * URI. An id with no row changes nothing and raises no error, and the affected count is
     * discarded.
     */
    public void updateDevice(Device device)
    {
        ContentValues valuesDeviceTable = new ContentValues();
        valuesDeviceTable.put("device_name", device.getName());
        valuesDeviceTable.put("register_type", device.getPort() + "");
        valuesDeviceTable.put("domain", device.getAddress());
        valuesDeviceTable.put("port", device.getHttpPort());
        valuesDeviceTable.put("username", device.getUsername());
        valuesDeviceTable.put("password", device.getPassword());
        valuesDeviceTable.put("count", device.getChannelCount());

        context.getContentResolver().update(UserDataContract.DeviceTable.deviceTableUri, valuesDeviceTable, "_id=?", new String[]{device.getId() + ""});
    }

    /**
     * Only device rows are removed here. Rows in channel_table that point at the device stay until
     * deleteChannels is called with the same id.
     */
    public void deleteDevice(int deviceId)
    {
        // A negative id removes every device
        if (deviceId < 0)
        {
            context.getContentResolver().delete(UserDataContract.DeviceTable.deviceTableUri, null, null);
        } else
        {
            context.getContentResolver().delete(UserDataContract.DeviceTable.deviceTableUri, "_id=?", new String[]{deviceId + ""});
        }
    }

    public void deleteChannels(int deviceId)
    {
        // Removes every channel whose device_id equals the given id; an id with no channels
        // removes nothing.
        context.getContentResolver().delete(UserDataContract.ChannelTable.channelTableUri, "device_id=?", new String[]{deviceId + ""});
    }

    public void deleteImage(int id)
    {
        // Removes only the database row; the file at image_abs_path is left untouched by this
        // code.
        context.getContentResolver().delete(UserDataContract.ImageTable.imageTableUri, "_id=?", new String[]{id + ""});
    }

    public void deleteRecord(int id)
    {
        // Removes only the database row; the files named in its path columns are left untouched by
        // this code.
        context.getContentResolver().delete(UserDataContract.RecordTable.recordTableUri, "_id=?", new String[]{id + ""});
    }
}
