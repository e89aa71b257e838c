/*
 * Drives live video for up to 16 display windows through the NativeVideo layer, exposed as the
 * ILiveManager binder interface. A Preview per window slot records which device and channel that
 * window shows. play fills a slot, logs the device in through login1 when needed and starts the
 * channel. stop ends the stream and clears the slot; when the native stop returns above 1, it also
 * logs the device out once none of its channels is still checked. Devices are looked up through
 * the ServiceConnectAdapter's device manager. Messages are posted through notifyToast to a
 * Handler, which shows them as toasts.
 */
package com.obnorel.chere.service;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.chere.MyReceiver;
import com.obnorel.chere.R;
import com.obnorel.chere.Util.ExampleUtil;
import com.obnorel.chere.service.aidl.ILiveManager;
import com.obnorel.chere.widget.BasicGLSurfaceView;
import com.obnorel.library.Util.Util;

public class LiveManager extends ILiveManager.Stub {

	/**
	 * Return codes. LOGIN_SUCCESS and some of the negative codes also serve as message types for
	 * notifyToast.
	 */
	public static final int FALSE = 0;
	public static final int SUCCESS = 1;
	public static final int LOGIN_SUCCESS = 2;
	/** 登录失败 */
	public static final int LOGIN_FAILED = -1;
	/** 打开通道失败 */
	public static final int OPEN_CHANNEL_FAILED = -2;
	/** 关闭通道失败 */
	public static final int STOP_CHANNEL_FAILED = -3;

	/**
	 * Indexed by window position, so a window index must be 0 to 15. A null slot means that window
	 * is idle.
	 */
	private Preview[] mPreView = new Preview[16];
	private Context mContext;
	private ServiceConnectAdapter mConnect;
	private String TAG = "LiveManager";
	private NativeVideo mVideo;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * LiveManager and shows toasts there. Message types it does not list are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String mgsStr = "";
			switch (msg.what) {
			case LOGIN_SUCCESS:
				mgsStr = msg.getData().getString("msg");
				Toast.makeText(mContext, mgsStr, Toast.LENGTH_SHORT).show();
				break;

			case OPEN_CHANNEL_FAILED:
			case LOGIN_FAILED:
				mgsStr = msg.getData().getString("msg");
				Toast.makeText(mContext, mgsStr, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	public LiveManager(Context context, ServiceConnectAdapter connect) {
		this.mContext = context;
		mVideo = new NativeVideo();
		this.mConnect = connect;
		// The native layer is initialised here, before any login or play call can reach it.
		mVideo.init();
	}

	@Override
	public int login(String userName, String pwd, int iRegType, String host,
			int port) throws RemoteException {
		// Returns the native login id unchanged, whether or not it is positive. The stored
		// registerID preference only decides whether push registration runs; the id actually sent
		// is MyReceiver.REGISTER_ID.
		int mId = NativeVideo.login(userName, pwd, iRegType, host, port);

		String registID = Util.getStringToPreference(mContext, "registerID",
				"");
		Log.v(TAG, "login mId:" + mId + " registID:" + registID);
		if (!registID.equals("")) {
			String Modelname = Build.MODEL;
			NativeVideo.remotePushRegist(mId, Modelname,
					ExampleUtil.getAppKey(mContext), pwd, MyReceiver.REGISTER_ID,
					0);
		}
		return mId;
	}

	@Override
	public int play(int deviceId, int channel, int windowPos)
			throws RemoteException {
		// An occupied slot is left as it is, and the call returns SUCCESS without touching its
		// stream.
		if (mPreView[windowPos] == null) {
			mPreView[windowPos] = new Preview();
			mPreView[windowPos].deviceId = deviceId;
			mPreView[windowPos].chn = channel;

			// deviceId is used as an index into the device list, not matched against stored ids,
			// so it must be the device's list position.
			Device device = mConnect.getDeviceManager().getDeviceList()
					.get(deviceId);

			Log.v(TAG, "deviceid:" + deviceId + " channel:" + channel
					+ " device:" + device.getDeviceName());
			if (!device.isLogin()) {
				Log.v(TAG, "device :" + device.getDeviceName() + " channel:"
						+ channel + " index:" + windowPos);
				// The LOGIN_SUCCESS type is used here only to show the "connecting" message.
				notifyToast(
						LOGIN_SUCCESS,
						String.format(
								mContext.getString(R.string.device_connecting),
								device.getDeviceName()));
				// The Preview is stored before login and cleared again if the login fails.
				int rs = login1(device);
				if (rs == SUCCESS) {
					// A handle of zero or less counts as failure. It is still returned to the
					// caller, and the Preview slot stays filled.
					int chn_handle = mVideo.start(device.getHandle(), channel,
							windowPos, device.getChannel().get(channel)
									.getStreamType());
					if (chn_handle <= 0) {
						notifyToast(
								OPEN_CHANNEL_FAILED,
								String.format(mContext
										.getString(R.string.device_open_chn_failed),
										device.getDeviceName(), channel));
					}
					return chn_handle;
				} else {
					mPreView[windowPos] = null;
					return LOGIN_FAILED;
				}
			} else {
				// 打开通道
				int chn_handle = mVideo.start(device.getHandle(), channel,
						windowPos, device.getChannel().get(channel)
								.getStreamType());
				if (chn_handle <= 0) {
					notifyToast(
							OPEN_CHANNEL_FAILED,
							String.format(mContext
									.getString(R.string.device_open_chn_failed),
									device.getDeviceName(), channel));
				}

				return chn_handle;
			}
		} else {

			Log.e(TAG, "play " + "Do nothing!");
		}

		return SUCCESS;
	}

	@Override
	public int login1(Device device) {
		// 登录
		int mId = NativeVideo.login(device);

		// Unlike login, this path sends the live JPush registration id, and only when that id is
		// not empty.
		String registID = JPushInterface.getRegistrationID(mContext);
		Log.v(TAG, "login mId:" + mId + " registID:" + registID);
		if (!registID.equals("")) {
			String Modelname = Build.MODEL;
			NativeVideo.remotePushRegist(mId, Modelname,
					ExampleUtil.getAppKey(mContext), device.getPwd(), registID,
					0);
		}
		// A positive id marks success: it becomes the device handle, and the device is flagged
		// logged in, which play and stop read later.
		if (mId > 0) {
			notifyToast(LOGIN_SUCCESS, String.format(
					mContext.getString(R.string.device_connection_success),
					device.getDeviceName()));
			device.setHandle(mId);
			device.setLogin(true);
			return SUCCESS;
		} else {
			notifyToast(LOGIN_FAILED, String.format(
					mContext.getString(R.string.device_login_failed),
					device.getDeviceName()));
			Log.e(TAG, "play " + "login is failed!");
			return LOGIN_FAILED;
		}
	}

	@Override
	public int stop(int windownPos) throws RemoteException {
		// The device is again found by list index, taken from the Preview's deviceId.
		if (mPreView[windownPos] != null) {
			Log.v(TAG, "stop:" + windownPos);
			int chn = mPreView[windownPos].chn;
			Device device = mConnect.getDeviceManager().getDeviceList()
					.get(mPreView[windownPos].deviceId);

			// 关闭通道
			int rs = mVideo.stop(windownPos);
			NativeVideo.requestRender(FALSE, 0L);

			// Unchecking the channel and the logout check happen only when the native stop returns
			// above 1. For other results, the slot is still cleared below.
			if (rs > 1) {
				device.getChannel().get(chn).setCheck(false);

				// 关闭通道后，判断该设备下是否还有其他通道，没有则登出
				boolean isLogout = true;
				for (Channel channel : device.getChannel()) {
					if (channel.isCheck()) {
						isLogout = false;
						break;
					}
				}

				// 登出
				if (isLogout) {
					device.setLogin(false);
					mVideo.logout(device.getHandle());
				}
			}
		}

		// The slot is cleared in every case, even when it was already empty, and the method always
		// returns FALSE.
		mPreView[windownPos] = null;

		return FALSE;
	}

	@Override
	public int setDefChannel(int index) throws RemoteException {
		mVideo.setDefChannel(index);
		return FALSE;
	}

	@Override
	public int changeCH(int index) throws RemoteException {
		mVideo.changeCH(index);

		return FALSE;
	}

	@Override
	public int logout(int handle) throws RemoteException {
		// 登出
		return mVideo.logout(handle);
	}

	@Override
	public int setVideoSize() throws RemoteException {
		return 0;
	}

	@Override
	public int finish() throws RemoteException {
		NativeVideo.fini();
		return FALSE;
	}

	@Override
	public int getChannelNum() throws RemoteException {
		return FALSE;
	}

	@Override
	public int stopAll() throws RemoteException {
		// Walks only the first BasicGLSurfaceView.mViewCount slots. Unlike stop, it neither
		// unchecks channels nor logs devices out.
		for (int i = 0; i < BasicGLSurfaceView.mViewCount; i++) {
			if (mPreView[i] != null) {
				int chn = mPreView[i].chn;
				Device device = mConnect.getDeviceManager().getDeviceList()
						.get(mPreView[i].deviceId);
				int rs = mVideo.stop(i);
				Log.v(TAG, "play stop index" + i + " rs:" + rs);
				mPreView[i] = null;
			}
		}
		return FALSE;
	}

	/**
	 * Packs the text under the "msg" key that handleMessage reads. Sending through the Handler
	 * lets a caller on any thread have the toast shown on the Handler's looper thread.
	 */
	public void notifyToast(int signal, String strMsg) {
		Message msg = mHandler.obtainMessage();
		msg.what = signal;
		Bundle data = new Bundle();
		data.putString("msg", strMsg);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() throws RemoteException {
		// Calls stop for each visible window, which also logs out any device left with no checked
		// channels.
		for (int i = 0; i < BasicGLSurfaceView.mViewCount; i++) {
			stop(i);
		}
	}

	@Override
	public int searchPlaybackList(int deviceId, int chn, int startYear,
			int startMonth, int startDay, int startHour, int startMinute,
			int endYear, int endMonth, int endDay, int endHour, int endMinute)
			throws RemoteException {

		// Here the device is matched by id through getDeviceFromID, unlike play and stop, which
		// index the list. getDeviceFromID returns null for an unknown id.
		Device device = mConnect.getDeviceManager().getDeviceFromID(deviceId);

		if (!device.isLogin()) {
			// Logs in without push registration or toasts. A result of 0 or less makes the method
			// return LOGIN_FAILED.
			int rs = NativeVideo.login(device);

			if (rs <= FALSE) {
				Log.e(TAG, "searchPlaybackList login is failed!");
				return LOGIN_FAILED;
			} else {
				device.setHandle(rs);
				device.setLogin(true);
			}
		}

		if (device.isLogin()) {
			// The channel's remote time list is passed to the native search along with the time
			// range. The method returns 0 once the search has been called.
			NativeVideo.playbackSearch(device.getHandle(), chn, startYear,
					startMonth, startDay, startHour, startMinute, endYear,
					endMonth, endDay, endHour, endMinute, device.getChannel()
							.get(chn).getRemoteTimeList());
		}

		return 0;
	}

	/**
	 * Holds the device list index and channel number for one window slot.
	 */
	class Preview {
		public Device device;
		public int deviceId;
		public int chn;

		public Preview() {
		}
	}

	class PlayBackPreview extends Preview {

		PlayBackPreview() {
		}
	}
}
