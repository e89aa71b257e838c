package com.obnorel.chere;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnorel.chere.activity.MainActivity;
import com.obnorel.chere.service.Device;
import com.obnorel.chere.service.VideoService;
import com.obnorel.chere.service.binder.DeviceManager;
import com.obnorel.chere.service.binder.LiveManager;
import com.obnorel.chere.service.binder.ServiceConnectAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * Plays the part of Android for the app under Robolectric: hosts VideoService for binding,
 * starts the activities the app asks for and hands results back, and waits for the app's
 * background tasks.
 */
public class AppRunner {
	public static ServiceController<VideoService> service;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates VideoService and answers every bind with its binder, as Android would. */
	public static VideoService hostService() {
		service = Robolectric.buildService(VideoService.class).create();
		Intent intent = MainActivity.serviceIntent;
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), service.get().onBind(intent));
		return service.get();
	}

	/** The hosted service's device store, as the activities reach it. */
	public static DeviceManager devices() throws RemoteException {
		return ServiceConnectAdapter.Stub.asInterface(service.get().onBind(null)).getDeviceManager();
	}

	/** The hosted service's live manager. */
	public static LiveManager live() throws RemoteException {
		return ServiceConnectAdapter.Stub.asInterface(service.get().onBind(null)).getLiveManager();
	}

	/** Stores a device of the given channel count through the service, as the form does. */
	public static Device addDevice(String password, int channels) throws RemoteException {
		Device device = new Device();
		device.setName("Door");
		device.setAddress("localhost");
		device.setHttpPort(9000);
		device.setUsername("admin");
		device.setPassword(password);
		device.setChannelCount(channels);
		devices().addDevice(device);
		return device;
	}

	/** Stores a device with the stand-in's settings and starts the app on it; the main screen. */
	public static MainActivity connect() throws Exception {
		hostService();
		addDevice("admin", 4);
		final Activity main = launch();
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() { return main.findViewById(R.id.videoView) != null; }
		})) {
			throw new AssertionError("the main screen did not connect");
		}
		return (MainActivity) main;
	}

	/** A private field of the app's, read as the app itself sees it. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Makes the app's CrashHandler hand crashes on to next, in place of the process's handler. */
	public static void handCrashesOnTo(Thread.UncaughtExceptionHandler next) throws Exception {
		java.lang.reflect.Field field = CrashHandler.class.getDeclaredField("defaultHandler");
		field.setAccessible(true);
		field.set(CrashHandler.getInstance(), next);
	}

	/** Ends the hosted service as Android does once it is stopped and unbound. */
	public static void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Starts the launcher activity and follows the screens it opens until one stays. */
	public static Activity launch() {
		return follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
	}

	/** Starts the activity that activity asked for last, if any, and follows on from it. */
	public static Activity follow(Activity activity) {
		idle();
		Intent next = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
				: shadowOf(activity).getNextStartedActivityForResult().intent;
		if (next == null) {
			return activity;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			return follow(Robolectric.buildActivity(type, next).setup().get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished child's result back to the activity that started it, as Android does. */
	public static Activity returnResult(Activity child, Activity parent) {
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(),
				shadow.getResultIntent());
		return follow(parent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or 10 s have passed. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The texts and hints the screen shows, one line per view. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			out.append(view.getClass().getSimpleName()).append(": ").append(text.getText());
			if (text.getHint() != null) {
				out.append(" [").append(text.getHint()).append("]");
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(describe(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
