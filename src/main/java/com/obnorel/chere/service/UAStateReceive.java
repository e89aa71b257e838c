/*
 * Receives call-style events through the Callback interface. On an invite it shows a toast and
 * opens MainActivity in a new task. The invite handler only posts a message, so the toast and the
 * activity start run on the Handler's looper thread rather than the caller's. The constructor also
 * builds a bright-screen wake lock and a keyguard lock from the system services.
 */
package com.obnorel.chere.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.obnorel.chere.activity.MainActivity;

public class UAStateReceive implements com.obnorel.chere.Callback {

    private final static String TAG = "UAStateReceive";
    private Context mContext;

    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private PowerManager mPowerManager;
    private AudioManager mAudioManager;
    private KeyguardManager mKeyguardManager;

    public UAStateReceive(Context context) {

        this.mContext = context;
        mPowerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release.
        mWakeLock = mPowerManager
                .newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE
                                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        "com.obnorel.remotedev.ui.GLDisplayFragmentActivity");

        mKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
    }

    @Override
    public void receiveInvite(String msg, long dialog) {
        Log.v(TAG, "receiveInvite");
        // Only posts MSG; the msg and dialog arguments are not passed on.
        mHandler.sendEmptyMessage(MSG);
    }

    @Override
    public void receiveMsg(int dialog, String msg) {
        Log.v(TAG, "receiveMsg:" + msg);
    }

    @Override
    public void receive() {
        Log.v(TAG, "receive");
    }

    private final static int MSG = 1;

    /**
     * Created without a Looper, so it uses the looper of the thread that constructs
     * UAStateReceive, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG:

                    Toast.makeText(mContext, "receiveInvite", Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent(mContext,
                            MainActivity.class);
                    // NEW_TASK is needed because mContext need not be an Activity, and starting an
                    // activity from a non-Activity context without this flag throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                    break;

                default:
                    break;
            }
        }
    };

}
