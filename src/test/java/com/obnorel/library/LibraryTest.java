/*
 * Tests for the obnorel library. They cover image loading and caching into ImageViews, the library
 * Application's folders, crash handler and photo cache, media store updates, path conversion, file
 * name helpers and SignalLocker. MediaProvider is an in-memory SQLite content provider registered
 * under the authority "media" that serves a single files table; tests insert rows straight into
 * its db and count what remains. application() resets BaseApplication.storageRoot and
 * CrashHandler's static instance before creating ObnorelApplication. mountStorage marks external
 * storage mounted and clears the cached static fields of TEnvironment and MediaStorePathConvert.
 */
package com.obnorel.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.chere.AppRunner;
import com.obnorel.chere.CrashHandler;
import com.obnorel.library.enhancedimageloader.ImageLoader;
import com.obnorel.library.tools.TEnvironment;
import com.obnorel.library.tools.Utils;
import com.obnorel.library.ui.common.SignalLocker;
import com.obnorel.library.ui.common.data.BaseFile;
import com.obnorel.library.ui.common.data.MediaStorePathConvert;
import com.obnorel.library.ui.common.data.MediaStoreUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/** Android's media store as far as the library asks it: one files table. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The db field is package-visible so tests can seed and inspect rows without going through
		 * a resolver.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// SQLiteDatabase.create(null) gives an in-memory database that disappears with the
			// provider.
			db = SQLiteDatabase.create(null);
			// The table has only the columns the library's queries use: _id, _data and the parent
			// row id.
			db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, parent INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The URI is ignored, so every query hits files, with no grouping or having.
			return db.query("files", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the given URI; a failed insert gives "-1" as the last
			// segment.
			return Uri.withAppendedPath(uri, "" + db.insert("files", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("files", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("files", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Starts the library's Application as a caller's app would. */
	static ObnorelApplication application() throws Exception {
		com.obnorel.chere.BaseApplication.storageRoot = "";
		// Clearing the static instance by reflection makes the next getInstance build a new
		// handler for this application.
		java.lang.reflect.Field handler = CrashHandler.class.getDeclaredField("instance");
		handler.setAccessible(true);
		handler.set(null, null);
		ObnorelApplication app = new ObnorelApplication();
		// attachBaseContext is protected in ContextWrapper. Calling it by reflection gives the new
		// application the test app's base context before onCreate, as the framework does.
		java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(app, AppRunner.app().getBaseContext());
		app.onCreate();
		return app;
	}

	/** A new process's media state: the storage roots and path aliases are read again. */
	static void mountStorage() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> type : new Class<?>[] { TEnvironment.class, MediaStorePathConvert.class }) {
			for (java.lang.reflect.Field field : type.getDeclaredFields()) {
				// Only static, non-final, non-array fields of object type are set to null, since
				// primitives cannot hold null and finals cannot be reset.
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isArray()
						&& !field.getType().isPrimitive() && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	static File image(String name, int width, int height) throws Exception {
		File file = new File(AppRunner.app().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// The bitmap is blank; only its width and height matter to the checks.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static Callable<Boolean> shows(final ImageView view, final int width) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The width check tells which file ended up in the view, since the test images
				// differ in width.
				return view.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
			}
		};
	}

	@Test
	public void imagesLoadIntoTheirViewsAndAReusedViewShowsTheLatestPath() throws Exception {
		application();
		assertTrue(ObnorelApplication.memClass > 0);
		String small = image("small.png", 20, 10).getPath();
		String large = image("large.png", 40, 30).getPath();
		ImageLoader loader = ImageLoader.getInstance();
		Context context = AppRunner.app();
		ImageView first = new ImageView(context), second = new ImageView(context);
		TextView name = new TextView(context);
		// The name view gets the file name right away, before the image finishes loading.
		loader.loadAndDisplayImage(context, first, name, small);
		loader.loadAndDisplayImage(context, second, null, large);
		assertEquals("small.png", name.getText().toString());
		assertTrue(AppRunner.waitFor(shows(first, 20)));
		assertTrue(AppRunner.waitFor(shows(second, 40)));

		Bitmap cached = loader.getMemoryCache().get(large);
		ImageView third = new ImageView(context);
		loader.loadAndDisplayImage(context, third, null, large);
		// A path already in the memory cache is shown at once and with the same Bitmap object.
		assertSame(cached, ((BitmapDrawable) third.getDrawable()).getBitmap());

		String other = image("other.png", 60, 50).getPath();
		ImageView reused = new ImageView(context);
		// While the loader is paused, the same view is asked for two paths. After resume it must
		// show the later one (20 wide), still show it 200 ms later, and the first path never
		// enters the memory cache.
		loader.pause();
		loader.loadAndDisplayImage(context, reused, null, other);
		loader.loadAndDisplayImage(context, reused, null, small);
		loader.resume();
		assertTrue(AppRunner.waitFor(shows(reused, 20)));
		Thread.sleep(200);
		AppRunner.idle();
		assertTrue(shows(reused, 20).call());
		assertNull(loader.getMemoryCache().get(other));

		// After cancelling, no cached bitmap is tied to the first view.
		loader.cancelDisplayTask(first);
		assertNull(loader.getMemoryCacheForView(first));
	}

	@Test
	public void applicationMakesItsFoldersAndCachesPhotos() throws Exception {
		ObnorelApplication app = application();
		for (String path : new String[] { ObnorelApplication.getImagePath(), ObnorelApplication.getCapturePath(),
				ObnorelApplication.getCrashPath(), ObnorelApplication.getLogPath() }) {
			assertTrue(path, new File(path).isDirectory());
		}
		assertTrue(ObnorelApplication.getImagePath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// A do-nothing handler is handed on before the default handler is called with a made-up
		// exception. Exactly one file must then be in the crash folder, and /crash must not exist.
		AppRunner.handCrashesOnTo(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {}
		});
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("library app broke"));
		assertEquals(1, new File(ObnorelApplication.getCrashPath()).list().length);
		assertFalse(new File("/crash").exists());
		assertFalse(ObnorelApplication.isServiceRunning(app));
		String photo = image("photo.png", 8, 8).getPath();
		Bitmap bitmap = app.getPhotoOriginal(photo);
		assertEquals(8, bitmap.getWidth());
		// A second request for the same path returns the same bitmap; a path with no file gives
		// null.
		assertSame(bitmap, app.getPhotoOriginal(photo));
		assertNull(app.getPhotoOriginal(photo + ".missing"));
	}

	@Test
	public void mediaStoreFollowsNewAndRemovedFiles() throws Exception {
		mountStorage();
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		final String root = new File(Utils.getExternalStorageDirectory()).getCanonicalPath();
		ContentValues row = new ContentValues();
		row.put("_data", root + "/DCIM");
		row.put("parent", 0);
		// The DCIM folder row gets a child row for gone.jpg, which has no file on disk, while
		// new.jpg is created on disk with no row.
		long dcim = media.db.insert("files", null, row);
		row.put("_data", root + "/DCIM/gone.jpg");
		row.put("parent", dcim);
		media.db.insert("files", null, row);
		File added = new File(root + "/DCIM/new.jpg");
		added.getParentFile().mkdirs();
		added.createNewFile();

		final MediaStoreUpdater updater = new MediaStoreUpdater();
		final Throwable[] failed = new Throwable[1];
		// The updates run on a worker thread that records any throwable; the join waits at most 10
		// s.
		Thread worker = new Thread() {
			public void run() {
				try {
					// The path array covers both a new file and a removed one. The second call
					// passes a BaseFile whose path has neither a file nor a row.
					updater.update(AppRunner.app(), new String[] { root + "/DCIM/new.jpg", root + "/DCIM/gone.jpg" }, true);
					List<BaseFile> files = new ArrayList<BaseFile>();
					BaseFile missing = new BaseFile();
					missing.setPath(root + "/DCIM/also-gone.jpg");
					files.add(missing);
					updater.update(AppRunner.app(), files, true);
				} catch (Throwable e) {
					failed[0] = e;
				}
			}
		};
		worker.start();
		worker.join(10000);
		assertNull(failed[0]);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(added.getCanonicalPath()));
		Cursor left = media.db.query("files", new String[] { "_data" }, null, null, null, null, "_id");
		// Only the DCIM folder row remains after the updates.
		assertEquals(1, left.getCount());
		left.close();
	}

	@Test
	public void pathsConvertToTheMediaStoreRoots() throws Exception {
		mountStorage();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		String root = new File(Utils.getExternalStorageDirectory()).getCanonicalPath();
		assertTrue(TEnvironment.getExternalStorageDirectory().contains(Utils.getExternalStorageDirectory()));
		MediaStorePathConvert convert = MediaStorePathConvert.getInstance(AppRunner.app());
		// A path under the root comes back unchanged, and the "$1" in the name checks that it is
		// kept literally.
		assertArrayEquals(new String[] { root + "/a $1.jpg" }, convert.convert(new String[] { root + "/a $1.jpg" }));
		// A path outside the storage root is dropped from the result.
		assertEquals(0, convert.convert(new String[] { "/elsewhere/b.jpg" }).length);

		// The extension is taken after the last dot and lower-cased. A name that starts with its
		// only dot yields "".
		assertEquals("gz", Utils.getExtFromFilename("a.TAR.GZ"));
		assertEquals("", Utils.getExtFromFilename(".nomedia"));
		assertEquals("c.jpg", Utils.getFileNameFromPath("/a/b/c.jpg"));
		assertEquals("/mnt/x", Utils.replaceFirstStr("/sdcard/x", "/sdcard", "/mnt"));

		// Another thread calls setCompleted and then post(-1); lock must return in under 4000 ms.
		final SignalLocker locker = new SignalLocker(1, 5000);
		new Thread() {
			public void run() {
				locker.setCompleted();
				locker.post(-1);
			}
		}.start();
		long start = System.currentTimeMillis();
		locker.lock();
		assertTrue(System.currentTimeMillis() - start < 4000);
	}
}
