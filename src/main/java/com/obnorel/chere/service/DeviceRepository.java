/*
 * Serves the device manager Binder interface from in-memory lists that mirror UserDataRepository
 * storage. The constructor loads devices, images and records once. The getters return the cached
 * lists and go back to storage only when a list is null. The reload methods refill the same list
 * object, so lists that callers already hold show the new content. Writes go to storage first and
 * then to the cached list. disconnect drops the device and image lists and the storage reference,
 * so it must be the last call on the object.
 */
package com.obnorel.chere.service;

import android.content.Context;

import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.providers.UserDataRepository;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class DeviceRepository extends DeviceManager.Stub {

	private UserDataRepository dataProvider;
	private List<Device> devices;
	private List<DeviceGroup> localFiles;
	private List<RecordFile> playbackFiles;
	private Context context;

	public DeviceRepository(Context context) {
		this.context = context;
		dataProvider = new UserDataRepository(context);
		devices = dataProvider.loadDevices();
		localFiles = dataProvider.loadImages();
		playbackFiles = dataProvider.loadRecords();
	}

	@Override
	public List<Device> getDevices() {
		if (this.devices != null)
			return this.devices;

		this.devices = this.dataProvider.loadDevices();
		return this.devices;
	}

	@Override
	public List<Channel> getChannels(int mDeviceId) {
		List<Channel> channels = dataProvider.loadChannels(mDeviceId);
		return channels;
	}

	@Override
	public void addDevice(Device device) {

		// Keeps at most one device: every stored device is deleted, both from storage and from the
		// list, before the new one is added.
		if (this.devices.size() > 0) {
			for (int i = 0; i < this.devices.size(); i++) {
				int deviceId = this.devices.get(i).getId();
				dataProvider.deleteDevice(deviceId);
			}
			this.devices.clear();
		}

		// The id comes from storage. It must be set before addChannels runs, because each channel
		// row is stored under it.
		int deviceId = dataProvider.addDevice(device);
		device.setId(deviceId);
		addChannels(device);
		this.devices.add(device);
	}

	/**
	 * Builds getChannelCount() channels, each named with its index plus one, placed at positions 0
	 * up to count minus 1, stored, and given the handle that storage returns. For example, a count
	 * of 4 gives four channels at positions 0 to 3. A count of 0 or below adds none. The channels
	 * are appended to the device's list, so a rebuild must clear that list first.
	 */
	private void addChannels(Device device) {
		int deviceId = device.getId();
		for (int i = 0; i < device.getChannelCount(); i++) {
			Channel channel = new Channel();
			channel.setDeviceId(deviceId);
			
			channel.setName("Camear "+ (i+1));
			channel.setMode(1);
			channel.setPosition(i);			

			int handleId = dataProvider.addChannel(channel, deviceId);
			channel.setHandle(handleId);
			
			device.addChannel(channel);
		}
	}

	@Override
	public void addImage(Device device, String imagePath) {
		DeviceGroup file = new DeviceGroup();
		file.setDeviceId(device.getId());
		file.setDeviceName(device.getName());
		file.setImagePath(imagePath);
		dataProvider.addImage(file);
		localFiles.add(file);
	}

	@Override
	public void addRecord(Device device, String imagePath, String thumbPath) {
		RecordFile file2 = new RecordFile();
		file2.setFileType(device.getId());
		file2.setFileName(device.getName());
		file2.setThumbPath(imagePath);
		file2.setFilePath(thumbPath);

		// Start and end take the same instant, so a new record spans zero milliseconds.
		Calendar now = Calendar.getInstance();

		file2.setEndTime(now.getTimeInMillis());
		file2.setStartTime(now.getTimeInMillis());
		dataProvider.addRecord(file2);
		playbackFiles.add(file2);
	}

	@Override
	public List<DeviceGroup> getImages() {
		if (this.localFiles != null)
			return this.localFiles;

		this.localFiles = dataProvider.loadImages();
		return this.localFiles;
	}

	@Override
	public void deleteDevice(int id) {
		// A negative argument clears every device and passes -1 to storage. Otherwise id is a
		// position in the list. The stored id is read before removal so that storage deletes the
		// matching row.
		if (id < 0) {
			this.devices.clear();
			dataProvider.deleteDevice(-1);
		} else {
			int deviceId = this.devices.get(id).getId();
			this.devices.remove(id);
			dataProvider.deleteDevice(deviceId);
		}
	}

	@Override
	public void updateDevice(Device device) {
		dataProvider.updateDevice(device);
		// A changed channel count makes the channels again, so the list matches the count.
		if (device.getChannels().size() != device.getChannelCount()) {
			dataProvider.deleteChannels(device.getId());
			device.getChannels().clear();
			addChannels(device);
		}
	}

	@Override
	public Device getDevice(int deviceId) {
		// Matches the stored id, unlike deleteDevice. Returns null when nothing matches.
		for (Device device : this.devices) {
			if (deviceId == device.getId())
				return device;
		}
		return null;
	}

	@Override
	public List<RecordFile> getRecords() {
		if (this.playbackFiles != null)
			return this.playbackFiles;

		this.playbackFiles = dataProvider.loadRecords();
		return this.playbackFiles;
	}

	@Override
	public RecordFile getRecord(int id) {
		// Matches on the record's channel value, the same key deleteRecord uses. Returns null when
		// nothing matches.
		for (RecordFile file : this.playbackFiles) {
			if (id == file.getChannel())
				return file;
		}
		return null;
	}

	@Override
	public List<RecordFile> reloadRecords() {
		// Refills the existing list instead of replacing it, so a list already returned by
		// getRecords shows the reloaded entries. reloadImages follows the same rule.
		if (this.playbackFiles != null) {
			this.playbackFiles.clear();
			this.playbackFiles.addAll(dataProvider.loadRecords());
		} else {
			this.playbackFiles = dataProvider.loadRecords();
		}
		return this.playbackFiles;
	}

	@Override
	public List<DeviceGroup> reloadImages() {
		if (this.localFiles != null) {
			this.localFiles.clear();
			this.localFiles.addAll(dataProvider.loadImages());
		} else {
			this.localFiles = dataProvider.loadImages();
		}
		return this.localFiles;
	}

	@Override
	public void deleteImage(int id) {
		// Storage is updated first. The image file on disk is deleted only if it still exists.
		dataProvider.deleteImage(id);
		// Only the group with this id loses its file and list entry.
		for (DeviceGroup file2 : this.localFiles) {
			if (file2.getId() == id) {
				File file = new File(file2.getImagePath());
				if (file.exists())
					file.delete();

				this.localFiles.remove(file2);
				
				break;
			}
		}
	}

	@Override
	public void disconnect() {
		// playbackFiles is left as it is; only the image and device lists are dropped.
		if (this.localFiles != null) {
			this.localFiles.clear();
			this.localFiles = null;
		}
		this.dataProvider = null;

		if (this.devices != null) {
			this.devices.clear();
			this.devices = null;
		}
	}

	@Override
	public void deleteRecord(int channelId) {
		// Storage is updated first. Then the first cached record with this channel value loses its
		// video file, its thumbnail file and its list entry.
		dataProvider.deleteRecord(channelId);
		for (RecordFile file : this.playbackFiles) {
			if (file.getChannel() == channelId) {
				File file2 = new File(file.getFilePath());
				if (file2.exists())
					file2.delete();

				File file2d = new File(file.getThumbPath());
				if (file2d.exists())
					file2d.delete();
								
				// Same rule as deleteImage: the break must follow the removal.
				playbackFiles.remove(file);					
				break;
			}
		}
	}
}
