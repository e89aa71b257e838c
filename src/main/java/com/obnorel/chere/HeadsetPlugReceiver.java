/*
 * Switches audio routing on headset broadcasts: a "state" extra of 0 turns the speakerphone on, 1
 * turns it off, and any other value or a missing extra changes nothing.
 */
package com.obnorel.chere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    private   AudioManager mAudioManager;
	@Override
	public void onReceive(Context context, Intent intent) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if ( intent.hasExtra("state") ) { 
    	    if( intent.getIntExtra("state", 0) == 0 ) {
    	    	 mAudioManager.setSpeakerphoneOn(true);
            } 
    	    else if (intent.getIntExtra("state", 0) == 1){
    	    	 mAudioManager.setSpeakerphoneOn(false);
    	    }
        } 
	}
}
