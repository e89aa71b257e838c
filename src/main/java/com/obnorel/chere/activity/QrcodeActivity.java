/*
 * Declares an activity that adds nothing to the platform Activity.
 */
package com.obnorel.chere.activity;

import android.app.Activity;

public class QrcodeActivity
		extends Activity
{
}
