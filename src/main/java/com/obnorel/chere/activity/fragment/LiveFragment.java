/*
 * Shows live video for the host activity's current device. onCreateView pulls the device, service
 * and live manager from MainActivity, sizes a grid video view by the channel count and wires the
 * toolbar. On each resume a background thread asks the live manager to play every channel into the
 * matching view slot, and startPlay binds a slot only when the result is positive. switchView
 * plays and stops slots by channel number, and the toolbar handles full view, mute and snapshots.
 * JPush is told of each pause and resume under one fragment name.
 */
package com.obnorel.chere.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.chere.CHereApplication;
import com.obnorel.chere.R;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.Channel;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.LiveManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;
import com.obnorel.chere.widget.BasicGLSurfaceView;
import com.obnorel.chere.widget.GLVideoDisplayView;
import com.obnorel.chere.widget.VideoDotsView;

import java.util.List;

public class LiveFragment extends Fragment implements View.OnClickListener {

	protected static final String TAG = LiveFragment.class.getSimpleName();

	public DeviceManager mDeviceManager;
	private GLVideoDisplayView mVideoView;
	private Device mDevice;
	private boolean mIsPause = false;
	/**
	 * True while the play thread runs, so a second resume does not start another pass over the
	 * channels.
	 */
	private boolean mIsStarting = false;
	private ServiceConnectAdapter mService;
	private LiveManager mLiveManager;
	private VideoDotsView mDotsView;
	/**
	 * Set from the device's channel count in initService.
	 */
	private int mViewCount = 0;
	/**
	 * Toolbar buttons that all route their clicks to onClick.
	 */
	private int[] mToolBtnId = { R.id.btn_zoom, R.id.btn_mute, R.id.btn_camera };
	/**
	 * Mute state applied to NativeVideo when the view is created and flipped by the mute button.
	 */
	private boolean mIsMute = false;
	private boolean mIsZoom = false;

	public LiveFragment() {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 初始化服务
	private void initService() {
		// With any other host activity, the device, manager, service and live manager fields stay
		// null.
		Activity aty = getActivity();
		if (aty instanceof MainActivity) {
			MainActivity activity = (MainActivity) aty;
			mDeviceManager = activity.getDeviceManager();
			mService = activity.getDeviceService();
			try {
				// A RemoteException is only printed, which leaves mLiveManager null.
				mLiveManager = mService.getLiveManager();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mDevice = activity.getCurrentDevice();
			mViewCount = mDevice.getChannelCount();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Must run before the view is built, because mDevice.getChannelCount() sizes the video view.
		initService();
		View view = inflater.inflate(R.layout.fragment_live, null);
		mDotsView = (VideoDotsView) view.findViewById(R.id.dotView);
		mVideoView = (GLVideoDisplayView) view.findViewById(R.id.videoView);
		mVideoView.setDotsView(mDotsView);
		mVideoView.init2(mDevice.getChannelCount());
		mVideoView.showGridView();
		// Keeps the zoom button's selected state in step with the view mode whenever it changes.
		mVideoView
				.setVideoViewModeListener(new GLVideoDisplayView.ViewModeListener() {
					@Override
					public void onViewModeChanged(boolean isFull, int page) {
						view.findViewById(R.id.btn_zoom).setSelected(isFull);
					}
				});
		// 设置工具栏按钮的点击事件
		for (int i = 0; i < mToolBtnId.length; i++) {
			ImageButton btn = (ImageButton) view.findViewById(mToolBtnId[i]);
			btn.setOnClickListener(this);
		}
		// Reapplies the current mute state to the native player each time the view is rebuilt.
		NativeVideo.setMute(mIsMute);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onFragmentPause(getActivity(), "liveFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume restarts playback of all channels.
		startPlayCheckChannel();
		JPushInterface.onFragmentResume(getActivity(), "liveFragment");
	}

	public void startPlayCheckChannel() {
		Log.v(TAG, "startPlayCheckChannel");

		// The flag is set here on the calling thread and cleared by the worker thread once its
		// loop ends.
		if (mIsStarting == true) {
			Log.v(TAG, "When starting ");
		} else {
			mIsStarting = true;
			Thread t = new Thread() {
				@Override
				public void run() {

					List<Channel> channelList = mDevice.getChannels();
					for (int i = 0; i < mDevice.getChannelCount(); i++) {
						// Channel i goes to view slot i, with 0 passed as the device id.
						startPlay(0, i, i, mDevice, channelList);
					}
					mIsStarting = false;
				}
			};
			t.start();
		}
	}

	/**
	 * Returns 1 after binding the view cell when play returns a positive value. It returns -1 and
	 * disables every channel when play returns -1, and -2 for any other value of 0 or below. A
	 * RemoteException leaves rs at 0, so the call returns -2. For example, play(0, 2, 2) returning
	 * 5 binds slot 2 to channel 2.
	 */
	public int startPlay(int deviceId, int channel, int viewIndex, Device device,
			List<Channel> channelList) {
		int rs = 0;
		Log.v(TAG, "deviceId:" + deviceId + " device:"
				+ device.getName());
		try {
			rs = mLiveManager.play(deviceId, channel, viewIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (rs <= 0) {
			if (rs == -1) {
				// 连接服务器错误 停止全部
				for (int n = 0; n < device.getChannelCount(); n++) {
					// Expects channelList to hold at least getChannelCount() entries.
					channelList.get(n).setEnabled(false);
				}
				return -1;
			} else {
				return -2;
			}
		} else {
			mVideoView.setCellSource(viewIndex, device, channel);
			return 1;
		}
	}


	/**
	 * Channels that appear in both arrays cancel each other out, and the caller's arrays are
	 * overwritten with -1 in place. For example, play {1,2} and stop {2,3} start only channel 1
	 * and stop only slot 3.
	 */
	public void switchView(int[] playChannel,
						   int[] stopChannel) {
		Log.v(TAG, "deviceId:" + mDevice.getId() + " device:"
				+ mDevice.getName());
		for (int i = 0; i < playChannel.length; i++) {
			for (int j = 0; j < stopChannel.length; j++) {
				if (playChannel[i] == stopChannel[j]) {
					playChannel[i] = -1;
					stopChannel[j] = -1;
				}
			}
		}
		// Each listed channel plays in, or stops from, its own slot; cancelled entries are skipped.
		for (int i = 0; i < playChannel.length; i++) {
			if (playChannel[i] != -1)
				startPlay(mDevice.getId(), playChannel[i], playChannel[i], mDevice, mDevice.getChannels());
		}
		for (int i = 0; i < stopChannel.length; i++) {
			try {
				if (stopChannel[i] != -1)
					mLiveManager.stopSlot(stopChannel[i]);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 按钮点击处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zoom:
			// The button's selected state is taken from the full-view state read before the
			// toggles; the mode listener also updates it when the mode changes.
			v.setSelected(mVideoView.isFullView());
			mVideoView.toggleFullView();
			mVideoView.toggleFullView();
			mVideoView.toggleFullView();
			break;
		case R.id.btn_mute:
			// Flips the mute state, marks the button and applies the new state to the native
			// player.
			mIsMute = !mIsMute;
			v.setSelected(mIsMute);
			NativeVideo.setMute(mIsMute);
			break;
		case R.id.btn_camera:
			// A snapshot is tried only while logged in; otherwise nothing is saved or shown. The
			// file name is the epoch millis plus .png, under the app image path.
			if (mVideoView != null && mDevice.isLoggedIn() == true) {
				long t1 = System.currentTimeMillis();
				String file = CHereApplication.getImageDir() + "/" + t1
						+ ".png";
				int rs = NativeVideo
						.snapshot(file, mVideoView.getCurrentIndex());
				// A nonzero snapshot result skips the toast, so the save message appears only when
				// snapshot returns 0.
				if (rs != 0) {
					break;
				}
			} else {
				break;
			}
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.image_save_path), Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Only logs full-screen changes.
	 */
	BasicGLSurfaceView.OnFullListener mOnFullListener = new BasicGLSurfaceView.OnFullListener() {
		public void onFullScreen(boolean isFull) {
			Log.v(TAG, "onFullScreen " + isFull);
		}
	};
}
