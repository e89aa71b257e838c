package com.obnorel.chere;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnorel.chere.activity.DeviceInfoActivity;
import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.model.CredentialHelper;

/**
 * Start screen: with no stored device, or back from a failed login, it asks for a device first;
 * otherwise it opens the main screen.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("loginFailed", false)
				|| CredentialHelper.getDeviceCount(this) == 0) {
			startActivityForResult(new Intent(this, DeviceInfoActivity.class), 0);
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
