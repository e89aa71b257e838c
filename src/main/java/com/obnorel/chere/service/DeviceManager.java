/*
 * Serves device, channel, image and capture records through the IDeviceManager binder interface,
 * with DeviceHelpser as the store. The constructor loads the device, image and capture lists once
 * and keeps them as in-memory caches. Add and delete methods write to the helper first and then
 * update the cached list, so later reads need no reload. The get methods hand back the cached list
 * object itself, so callers see later changes. onDestroy clears and nulls the image and device
 * caches, and the get methods then rebuild them from the helper.
 */
package com.obnorel.chere.service;

import android.content.Context;
import android.os.RemoteException;

import com.obnorel.chere.service.aidl.IDeviceManager;
import com.obnorel.chere.service.providers.DeviceHelpser;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DeviceManager extends IDeviceManager.Stub {

	/** 设备列表 */
	private List<Device> mDeviceList;
	/** 图片列表 */
	private List<Image> mImageList;
	/** 截屏列表 */
	private List<Capture> mCaptureList;

	private DeviceHelpser mDeviceHelper;
	private Context mContext;

	public DeviceManager(Context context) {
		this.mContext = context;
		mDeviceHelper = new DeviceHelpser(context);
		mDeviceList = mDeviceHelper.getDeviceList();
		mImageList = mDeviceHelper.getImageFileList();
		mCaptureList = mDeviceHelper.getCaptureFileList();
	}

	@Override
	public List<Device> getDeviceList() throws RemoteException {
		// Returns the cached list object, not a copy. It is reloaded from the helper only when
		// null, as after onDestroy.
		if (mDeviceList != null) {
			return mDeviceList;
		}
		mDeviceList = mDeviceHelper.getDeviceList();

		return mDeviceList;
	}
	
	@Override
	public List<Channel> getDeviceChannelList(int deviceId) throws RemoteException {
		
		// Channel lists are not cached, so each call goes to the helper.
		return mDeviceHelper.getDeviceChannelList(deviceId);
	}

	@Override
	public void addDevice(Device device) throws RemoteException {
		// The id from the helper is stored on the device before the channels are built, so each
		// channel row is linked to it.
		int id = mDeviceHelper.addDevice(device);
		device.setId(id);
		// One channel per getChannelCount(). Names count from 1 while positions count from 0; e.g.
		// count 4 gives "Camear 1".."Camear 4" at positions 0..3.
		for (int i = 0; i < device.getChannelCount(); i++) {
			Channel cn = new Channel();
			cn.setDeviceId(id);
			cn.setName("Camear " + (i + 1));
			cn.setMode(1);
			// The handle is the id the helper returns for the new channel row, and the position is
			// the zero-based index i.
			int ch_id = mDeviceHelper.addChannel(cn, id);
			cn.setHandle(ch_id);
			cn.setPosition(i);
			device.addChannel(cn);
		}

		// The device is added to the cache only after all its channels are attached.
		mDeviceList.add(device);
	}

	@Override
	public void modifyDevice(Device device) throws RemoteException {
		mDeviceHelper.modifyDevice(device);
	}

	@Override
	public void deleteDevice(int pos) throws RemoteException {

		// pos is an index into the cached list, not a device id. The id is read before removal so
		// that the helper deletes the matching stored row.
		int id = mDeviceList.get(pos).getId();
		mDeviceList.remove(pos);
		mDeviceHelper.deleteDevice(id);
	}
	
	/**
	 * Clears the old list object and swaps in a new one from the helper. Callers still holding the
	 * earlier reference see it empty.
	 */
	public void reLoadDeviceList() {
		mDeviceList.clear();
		mDeviceList = null;
		mDeviceList = mDeviceHelper.getDeviceList();
	}

	@Override
	public Device getDeviceFromID(int id) throws RemoteException {
		// Linear search by stored id; returns null when no device matches.
		for (Device device : mDeviceList) {
			if (id ==  device.getId()) {
				return device;
			}
		}
		
		return null;
	}
	
	@Override
	public Capture getCaptureFileFromID(int id) throws RemoteException {
		
		// Linear search by stored id; returns null when no capture matches.
		for (Capture cath : mCaptureList) {
			if (id ==  cath.getId()) {
				return cath;
			}
		}
		return null;
	}
	
	@Override
	public void addImageFile(Device device,String absPath) {
		Image image = new Image();
		image.setDeviceId(device.getId());
		image.setDeviceName(device.getName());
		image.setPath(absPath);
		// Written through the helper first, then appended to the cache.
		mDeviceHelper.addImageFile(image);
		
		//更新缓存
		mImageList.add(image);
	}

	@Override
	public void deleteImageFile(int id) {
		// The stored row is deleted first; then the matching cached entry and its file on disk are
		// removed. The break stops the for-each right after remove, so iteration never continues
		// over the changed list.
		mDeviceHelper.deleteImageFile(id);
		
		for (Image image : mImageList) {
			if (image.getId() == id) {
				File file = new File(image.getPath());
				
				if (file.exists()) {
					file.delete();
				}
				mImageList.remove(image);
				break;
			}
		}
	}

	@Override
	public List<Image> getImageList() {
		if (mImageList != null) {
			return mImageList;
		}
		mImageList = mDeviceHelper.getImageFileList();
		return mImageList;
	}

	@Override
	public void addCaptureFile(Device device,String absPath,String previewPath) {
		Capture capture = new Capture();
		capture.setDeviceId(device.getId());
		capture.setDeviceName(device.getDeviceName());
		capture.setPath(absPath);
		capture.setPreviewImgName(previewPath);
		// One Calendar reading feeds both recordTime and timstamp, so the two hold the same
		// millisecond count.
		Calendar cal = Calendar.getInstance();
		capture.setRecordTime(cal.getTimeInMillis());
		capture.setTimstamp(cal.getTimeInMillis());
		mDeviceHelper.addCaptureFile(capture);
		
		//更新缓存
		mCaptureList.add(capture);
	}

	@Override
	public void deleteCaptureFile(int id) {
		mDeviceHelper.deleteCaptureFile(id);
		
		for (Capture capture : mCaptureList) {
			if (capture.getId() == id) {
				// The preview image and the media file are each deleted from disk only if they
				// exist.
				File fileImg = new File(capture.getPreviewImgName());
				
				if (fileImg.exists()) {
					fileImg.delete();
				}
				
				/** 删除文件 */
				File file = new File(capture.getPath());
				if (file.exists()) {
					file.delete();
				}
				
				mCaptureList.remove(capture);
				break;
			}
		}
	}

	@Override
	public List<Capture> getCaptureList() {
		if (mCaptureList != null) {
			return mCaptureList;
		}
		mCaptureList = mDeviceHelper.getCaptureFileList();
		return mCaptureList;
	}

	@Override
	public List<Capture> reLoadCaptureList() {
		// Refills the existing list object, so references handed out earlier see the new contents.
		// A new list is taken only when the cache is null.
		if (mCaptureList != null) {
			mCaptureList.clear();
			mCaptureList.addAll(mDeviceHelper.getCaptureFileList());
		} else {
			mCaptureList = mDeviceHelper.getCaptureFileList();
		}
		
		return mCaptureList;
	}

	@Override
	public List<Image> reLoadImageList() {
		if (mImageList != null) {
			mImageList.clear();
			mImageList.addAll(mDeviceHelper.getImageFileList());
		} else {
			mImageList = mDeviceHelper.getImageFileList();
		}
		
		return mImageList;
	}

	@Override
	public void onDestroy() {
		// After this the helper reference is null, so onDestroy must be the last call made on this
		// object.
		if (mImageList != null) {
			mImageList.clear();
			mImageList = null;
		}
		mDeviceHelper = null;
		if (mDeviceList != null) {
			mDeviceList.clear();
			mDeviceList = null;
		}
	}
}
