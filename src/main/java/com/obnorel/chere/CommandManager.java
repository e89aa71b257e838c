/*
 * Runs one shell command through su by writing the command and then exit to the su process's
 * input, waiting for it to end, and returning true only when no exception was thrown. The process
 * is held in a static field, which close() destroys.
 */
package com.obnorel.chere;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import java.io.DataOutputStream;

/** 执行adb命令 */

public class CommandManager extends Activity {
	private static final String TAG = "CommandManager";

	static Process process = null;

	public static boolean RootCommand(String command, TextView text) {

		DataOutputStream os = null;
		try {

			Log.v(TAG, "process");

			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");

			// exit ends the su shell, so waitFor can return after the command has run.
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();

		} catch (Exception e) {

			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());

			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}

		Log.d("*** DEBUG ***", "Root SUC ");
		return true;
	}

	public static void close() {
		process.destroy();
	}

}
