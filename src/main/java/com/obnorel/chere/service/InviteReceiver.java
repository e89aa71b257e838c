/*
 * Prepares the system services needed to wake the screen and get past the keyguard, then opens
 * MainActivity in a new task with a toast when its handler receives message code 1. The power,
 * audio and keyguard services and both locks come from the context given to the constructor.
 */
package com.obnorel.chere.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.obnorel.chere.activity.MainActivity;

public class InviteReceiver {

	private Context context;
	private PowerManager powerManager;
	private AudioManager audioManager;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private PowerManager.WakeLock wakeLock;

	public InviteReceiver(Context context) {
		this.context = context;

		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The flags ask for a bright screen, turn the screen on as soon as the lock is acquired,
		// and keep it lit briefly after release.
		wakeLock = powerManager
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE,
						"com.obnorel.remotedev.ui.GLDisplayFragmentActivity");
		keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager
				.newKeyguardLock("unLock");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * messages run on that thread.
	 */
	private Handler inviteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "receiveInvite", Toast.LENGTH_LONG).show();
				Intent i = new Intent(context, MainActivity.class);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				break;
			// Any code other than 1 is ignored.
			default:
				break;
			}
		}
	};
}
