/*
 * Wraps a non-cancelable Dialog using the daisy progress layout, with a transparent background and
 * no dimming behind it. show posts the display 500 ms later on a shared static Handler, so a
 * dismiss before then leaves the posted task with a null dialog and nothing appears; a dismissed
 * instance can't be shown again.
 */
package com.obnorel.library.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.obnorel.library.R;

public class TDaisyProgressBar {

	private static final Handler handler = new Handler();

	private Dialog dialog;

	public TDaisyProgressBar(Context activity) {

		dismiss();

		dialog = new Dialog(activity, R.style.daisyProgressBarStyle);
		dialog.setContentView(R.layout.daisy_progress_bar);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Window window = dialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// A ColorDrawable with color 0 is fully transparent.
		window.setBackgroundDrawable(new ColorDrawable(0));


	}

	public void show() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();

				}
			}
		}, 500);

	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
