package com.obnorel.chere;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: CHereApplication starts as the manifest says, then the launcher
 * activity, against the camera stand-in. It prints what the first screen shows and saves a
 * picture of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("storage: " + BaseApplication.storageRoot);
		System.out.println("crash handler: " + Thread.getDefaultUncaughtExceptionHandler());
		System.out.println("push registration id: " + JPushInterface.getRegistrationID(AppRunner.app()));
		AppRunner.hostService();
		Activity screen = AppRunner.launch();
		AppRunner.idle();
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.print(AppRunner.describe(root));
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/start.png");
	}
}
