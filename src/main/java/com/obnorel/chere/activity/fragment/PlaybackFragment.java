/*
 * Sets up the playback screen for the host activity's current device. onCreateView inflates the
 * layout, pulls the device and service from MainActivity and then builds the view, so the device
 * is known before the video view is sized by its channel count. Sliding the bottom panel shifts or
 * hides the action bar's children, and the calendar button raises the panel to its anchor. JPush
 * is told of each pause and resume under one fragment name.
 */
package com.obnorel.chere.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.chere.R;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;
import com.obnorel.library.widget.VideoDisplayView;
import com.obnorel.library.widget.VideoDotsView;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PlaybackFragment extends Fragment  implements View.OnClickListener {

	protected static final String TAG = PlaybackFragment.class.getSimpleName();

	public DeviceManager mDeviceManager;
	private VideoDisplayView mVideoView;
	private Device mDevice;
	private ServiceConnectAdapter mService;
	private VideoDotsView mDotsView;
	private SlidingUpPanelLayout mLayout;


	public PlaybackFragment() {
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

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_playback, null);
		// Must run before initView, which reads mDevice.getChannelCount().
		initService();
		initView(view);
		return view;
	}

	// 初始化服务
	private void initService() {
		// With any other host activity, the device, manager and service fields stay null.
		Activity aty = getActivity();
		if (aty instanceof MainActivity) {
			MainActivity activity = (MainActivity)aty;
			mDeviceManager = activity.getDeviceManager();
			mService = activity.getDeviceService();
			mDevice = activity.getCurrentDevice();
		}
	}

	private void initView(View view) {
		ImageButton calendarBtn = (ImageButton) view.findViewById(R.id.btn_calendar);
		calendarBtn.setOnClickListener(this);

		mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		// Only a slide moves the action bar, by the panel's current parallax offset; the other
		// panel callbacks only log.
		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);
				setActionBarTranslation(mLayout.getCurrentParalaxOffset());
			}
			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
			}
			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
			}
			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}
			@Override
			public void onPanelHidden(View panel) {
				Log.i(TAG, "onPanelHidden");
			}
		});

		mVideoView = (VideoDisplayView) view.findViewById(R.id.playbackVideoView);
		mDotsView = (VideoDotsView)view.findViewById(R.id.dotView);
		mVideoView.setDotsView(mDotsView);
		// Sizes the view for every channel, then shows slot 0 full size with double-click turned
		// off.
		mVideoView.init(mDevice.getChannelCount());
		mVideoView.setFullView(0);
		mVideoView.setDoubleClickEnable(false);
	}

	/**
	 * Finds layout_actionbar two parents above this fragment's view and moves each child other
	 * than android.R.id.content by y. A child is hidden once y reaches minus the bar's height;
	 * otherwise it is shown and shifted. For example, with a height of 120, y = -120 hides the
	 * children and y = -60 shows them raised by 60. Before Honeycomb, the shift goes through the
	 * nineoldandroids AnimatorProxy.
	 */
	public void setActionBarTranslation(float y) {
		ViewGroup content = (ViewGroup) ((View)getView().getParent().getParent()).findViewById(R.id.layout_actionbar);
		int actionBarHeight = content.getHeight();
		int children = content.getChildCount();
		for (int i = 0; i < children; i++){
			View child = content.getChildAt(i);
			if (child.getId() != android.R.id.content) {
				if(y <= -actionBarHeight){
					child.setVisibility(View.GONE);
				}else{
					child.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						child.setTranslationY(y);
					} else {
						AnimatorProxy.wrap(child).setTranslationY(y);
					}
				}

			}
		}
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
		// Uses the same name string as onResume, so JPush can pair the pause with its resume.
		JPushInterface.onFragmentPause(getActivity(), "playback Fragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onFragmentResume(getActivity(), "playback Fragment");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_calendar:
				// mLayout is assigned only in initView.
				if(mLayout != null) {
					// Anchors the panel at 0.7 of its range and moves it to the anchored state.
					mLayout.setAnchorPoint(0.7f);
					mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
				}
				break;
			default:
				break;
		}
	}
}
