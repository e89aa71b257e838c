/*
 * Shows live video from the current device's channels in a GL grid and drives playback through a
 * remote live session taken from the hosting main activity. onCreateView binds the device manager,
 * session and device first, then builds the grid and wires the buttons. onResume starts a
 * background pass that plays each channel through playChannel, and onPause stops every stream. The
 * quality buttons run a similar worker that stops everything, may switch each channel's stream
 * mode and replays them, with toasts posted through the main-thread handler. The shared checking
 * flag keeps the two workers from running at once.
 */
package com.obnorel.chere.activity.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.chere.CHereApplication;
import com.obnorel.chere.R;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.Channel;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.NativeVideo;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.LiveManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;
import com.obnorel.chere.widget.BasicGLSurfaceView.OnFullListener;
import com.obnorel.chere.widget.GLVideoDisplayView;
import com.obnorel.chere.widget.GLVideoDisplayView.ViewModeListener;
import com.obnorel.chere.widget.VideoDotsView;

import java.util.List;

public class LiveFragment extends Fragment implements OnClickListener {
	protected static final String TAG = LiveFragment.class.getSimpleName();

	private static final int MSG_TOAST = 100;

	/**
	 * Null when the host is not MainActivity or it has no device service; the rest of the fragment
	 * treats null here as "no service", hiding video and skipping playback.
	 */
	private ServiceConnectAdapter deviceManager;
	public DeviceManager player;
	private LiveManager session;

	private Device device;
	/**
	 * checking is set by whichever worker starts and cleared when it ends; while it is set,
	 * another start call returns at once.
	 */
	private boolean paused = false, checking = false;

	private int channelCount = 0;

	private GLVideoDisplayView videoView;
	private VideoDotsView dotsView;

	private int[] buttonIds = { R.id.btn_zoom, R.id.btn_mute, R.id.btn_camera,
			R.id.btn_high_speed, R.id.btn_middle_speed, R.id.btn_low_speed };

	private Toast toast;
	private TextView hintView;
	/**
	 * Starts true, so native audio is muted when the view is created until the mute button is
	 * tapped.
	 */
	private boolean muted = true;
	private boolean resumed = false;

	OnFullListener listener = new OnFullListener() {

	};

	/**
	 * Fields are filled only when the host is MainActivity; otherwise they keep their values. If
	 * getLiveManager throws, session keeps its previous value but the device is still read.
	 */
	private void bindDevices() {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			player = mainActivity.getDeviceManager();
			deviceManager = mainActivity.getDeviceService();

			if(null != deviceManager) {
				try {
					session = deviceManager.getLiveManager();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// Reached only with a device service, and getChannelCount is called at once, so
				// getCurrentDevice must return a device here.
				device = mainActivity.getCurrentDevice();
				channelCount = device.getChannelCount();
			}
		}
	}

	// Creates the fragment's view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before the grid is set up, because the branch below and init2 read
		// deviceManager and device.
		bindDevices();

		final View root = inflater.inflate(R.layout.fragment_live, null);
		dotsView = (VideoDotsView) root.findViewById(R.id.dotView);
		videoView = (GLVideoDisplayView) root.findViewById(R.id.videoView);
		if(null != deviceManager) {
			videoView.setDotsView(dotsView);
			// The grid is sized from the device's channel count, one cell per channel.
			videoView.init2(device.getChannelCount());
			videoView.showGridView();
		} else {
			videoView.setVisibility(View.GONE);
			dotsView.setVisibility(View.GONE);
		}

		videoView
				.setVideoViewModeListener(new ViewModeListener() {

					@Override
					public void onViewModeChanged(boolean isFull, int count) {
						// Mirrors the view's full-screen state onto the zoom button whenever the
						// view reports a mode change.
						root.findViewById(R.id.btn_zoom).setSelected(isFull);
					}
				});

		for (int i = 0; i < buttonIds.length; i++) {
			((ImageButton) root.findViewById(buttonIds[i]))
					.setOnClickListener(this);
		}

		NativeVideo.setMute(muted);

		return root;
	}

	/**
	 * Built on the thread that creates the fragment, so the worker threads post their toasts
	 * through it instead of touching the UI themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TOAST:
				String text = msg.getData().getString("msg");
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		};
	};

	public void startChannelCheck() {
		Log.v(TAG, "startPlayCheckChannel");
		if (checking) {
			Log.v(TAG, "When starting ");
			return;
		}
		checking = true;
		// Plays channel i into cell i for each channel. Results 1, -1 and any others such as 0
		// move on to the next channel; -9 drops the device, asks the activity to recreate the app
		// and ends the pass. A channel reached while the fragment is not resumed is only logged
		// and is not retried.
		new Thread() {
			public void run() {
				List<Channel> cl = device.getChannels();
				for (int i = 0; i < device.getChannelCount(); i++) {
					if (isResumed()) {
						int r = playChannel(0, i, i, device, cl);
						if (r == -1 || r == 1) {
						} else if (r == -9) {
							if (getActivity() != null) {
								device = null;
								((MainActivity) getActivity()).recreateApp();
							}
							break;
						}
					} else {
						Log.w(TAG, "LiveFragment is not resumed.");
					}
				}
				checking = false;
				return;
			}
		}.start();
	}

	/**
	 * Level 0 is high, 1 middle and 2 low, as mapped in onClick. Returns silently while a worker
	 * runs or when there is no player.
	 */
	private void changeQuality(final int level) {
		if (checking)
			return;
		if (null == player) {
			return;
		}
		checking = true;
		new Thread() {
			public void run() {
				int result = 0;
				Message msg = handler.obtainMessage();
				msg.what = MSG_TOAST;
				boolean ret = false;
				try {
					if (session != null && null != player
							&& device.isLoggedIn()) {
						List<Channel> cl = device.getChannels();
						Bundle b = new Bundle();
						b.putString("msg",
								getActivity().getString(R.string.device_stream_changing_quality));
						msg.setData(b);
						handler.sendMessage(msg);

						// Only channel 0's mode decides whether streams restart: mode 0 with level
						// 2 restarts everything, while mode 1 with level 1 restarts nothing and
						// only calls setResolution.
						if (cl.size() > 0
								&& ((cl.get(0).getMode() == 0 && level != 0)
								|| (cl.get(0).getMode() != 0 && level == 0)))
							ret = true;
						if (ret) { // 切换码流
							session.stopAll();
							try {
								Thread.sleep(3000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							for (int i = 0; i < device.getChannelCount(); i++) {
								// Any level above 0 selects mode 1 and level 0 selects mode 0. The
								// channel list must hold at least getChannelCount entries.
								cl.get(i).setMode(level > 0 ? 1 : 0); // 切换码流
								int playRet = playChannel(0, i, i, device, cl);
								if (playRet == -1 || playRet == 1) {
								} else if (playRet == -9) {
									if (getActivity() != null) {
										device = null;
										((MainActivity) getActivity()).recreateApp();
									}
									break;
								}
							}
						}
						// result starts at 0 and is passed in as the first argument; a nonzero
						// return is logged and keeps the completion toast from showing.
						if (level > 0)
							result = session.setResolution(result, level);
						if (result != 0)
							Log.i(TAG, "setResolution. ret = " + result);

					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// A fresh message is needed because the first one was already handed to the
				// handler.
				msg = handler.obtainMessage();
				msg.what = MSG_TOAST;
				Bundle b = new Bundle();
				// The screen may have been left during the change; then nothing is reported.
				Activity activity = getActivity();
				if (activity == null) {
					checking = false;
					return;
				}
				String strRet = activity
						.getString(R.string.device_stream_changed_quality);
				String str = "";
				// Any level other than 1 or 2 gets the "high" label.
				switch (level) {
				case 1:
					str = activity.getString(R.string.middle);
					break;
				case 2:
					str = activity.getString(R.string.low);
					break;
				default:
					str = activity.getString(R.string.high);
					break;
				}
				// The completion toast appears only when result stays 0. Level 0 never calls
				// setResolution, so it always reaches this toast once the worker gets here.
				if (result == 0) {
					b.putString("msg", String.format(strRet, str));
					msg.setData(b);
					handler.sendMessage(msg);
				}
				checking = false;
			};
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.v(TAG, "onHiddenChanged. hidden = " + hidden);
		super.onHiddenChanged(hidden);
		// Visibility is only toggled once a device is bound; without one the video view stays as
		// onCreateView left it.
		if(null != device) {
			if (hidden) {
				videoView.setVisibility(View.GONE);
			} else {
				videoView.setVisibility(View.VISIBLE);
			}
		}
	}

	// Prepares the toast used for the sound on/off hint
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// One toast and text view serve every mute hint; onClick only changes the text and shows
		// it, so both must exist before the mute button is used.
		toast = new Toast(getActivity());
		hintView = new TextView(getActivity());
		hintView.setTextColor(Color.WHITE);
		toast.setView(hintView);
	}

	/**
	 * Returns 1 after assigning the cell when play is positive, 0 on RemoteException, and -1
	 * when there is no device service. Other results pass through unchanged. A -1 from play
	 * disables channels 0 to getChannelCount()-1, so the list must hold at least that many
	 * entries.
	 */
	public int playChannel(int type, int channel, int reqnum, Device device,
			List<Channel> channels) {
		Log.v(TAG, "deviceId:" + type + " device:" + device.getName());
		int ret = -1;
		if (null != deviceManager) {
			try {
				ret = session.play(type, channel, reqnum);
			} catch (RemoteException e) {
				e.printStackTrace();
				// A remote failure becomes 0, which callers treat as neither success nor -9, so
				// they move on to the next channel.
				ret = 0;
			}
			if (ret > 0) {
				// The cell is given its source only after play succeeds; the callers pass the
				// channel number as the cell index.
				videoView.setCellSource(reqnum, device, channel);
				ret = 1;
			} else if (ret == -1) {
				for (int i = 0; i < device.getChannelCount(); i++) {
					channels.get(i).setEnabled(false);
				}
			}
		}

		return ret;
	}

	public void onDestroyView() {
		Log.v(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zoom:
			// The button takes the view's state from before the toggle; the listener set in
			// onCreateView also updates it.
			v.setSelected(videoView.isFullView());
			videoView.toggleFullView();
			break;
		case R.id.btn_mute:
			muted = !muted;
			// Selected means sound on, the inverse of muted.
			v.setSelected(!muted);
			NativeVideo.setMute(muted);

			if (!muted) {
				hintView.setText(R.string.open_sound);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			} else {
				hintView.setText(R.string.close_sound);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();

			}
			break;
		case R.id.btn_camera:
			long t = System.currentTimeMillis();
			// The snapshot file is named by the current millisecond under the application's image
			// directory.
			String name = CHereApplication.getImageDir() + "/" + t + ".png";
			// Without a logged-in device no snapshot is taken and no toast shows. A nonzero
			// snapshot result skips the toast.
			if (null != videoView && null != device && device.isLoggedIn()) {
				int ret = NativeVideo.snapshot(name, videoView.getCurrentIndex());
				if (ret != 0) {
					break;
				}
			} else {
				break;
			}
			// The toast shows this relative form of the path, not the full path passed to
			// snapshot.
			name = "ktplayer/image/" + t + ".png";
			Toast
					.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.image_save_path)
									+ " "
									+ name,
							Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_high_speed:
			changeQuality(0);
			break;
		case R.id.btn_middle_speed:
			changeQuality(1);
			break;
		case R.id.btn_low_speed:
			changeQuality(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		MainActivity acy = (MainActivity) getActivity();
		if(null != deviceManager) {
			// Channels replay only with a device service and when there is no activity or its
			// first tab is current; this fragment's mute state is then applied again.
			if (null == acy || acy.getCurrentTab() == 0) {
				startChannelCheck();
				NativeVideo.setMute(muted);
			}
		}
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		try {
			if(null != session) {
				// Every stream stops on pause; onResume replays them through startChannelCheck.
				session.stopAll();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}

}
