/*
 * Loads the native player library at most once per class loader and reports success as a boolean,
 * so callers never see a link error. The first call to loadLibraries decides between loading by
 * name and loading from an explicit file path, and it caches the outcome. When that file is
 * already bound to another class loader, the library is loaded from a private temporary copy
 * instead. It also offers a hardware-string check for one chip family.
 */
package com.drataza;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads the native player core once per class loader. The library is looked up by name (the app's
 * native library directory) or, when the system property "lvmediaplayer.library.path" names a file,
 * from that absolute path. A failed load is reported and returns false; no Error leaves this class.
 */
public final class LVLibraryLoader {
	private static final String TAG = "LVLibraryLoader";
	private static final String LIBRARY_NAME = "lvmediaplayer";
	private static final String PATH_PROPERTY = "lvmediaplayer.library.path";
	/**
	 * Holds three states: null means no attempt has been made yet, and true or false is the cached
	 * result. A failed load is therefore never retried in this class loader.
	 */
	private static Boolean loaded = null;

	private LVLibraryLoader() {
	}

	public static String getLibraryName() {
		return LIBRARY_NAME;
	}

	/**
	 * Synchronized so that two threads calling this first cannot both run load(). Every later call
	 * returns the cached value without touching the file system.
	 */
	public static synchronized boolean loadLibraries() {
		if (loaded == null) {
			loaded = load();
		}
		return loaded;
	}

	public static boolean isAmlogicPlatform() {
		// A null Build.HARDWARE becomes "", which matches neither test, so the result is false.
		// For example, "Meson8" lowercases to "meson8" and passes the startsWith test.
		String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase();
		return hardware.contains("amlogic") || hardware.startsWith("meson");
	}

	private static boolean load() {
		String path = System.getProperty(PATH_PROPERTY);
		try {
			// An empty property is treated the same as an absent one, so the library is found by
			// name on the normal library path.
			if (path == null || path.isEmpty()) {
				System.loadLibrary(LIBRARY_NAME);
			} else {
				loadFile(path);
			}
			return true;
		} catch (UnsatisfiedLinkError | SecurityException | IOException e) {
			Log.e(TAG, "native library " + LIBRARY_NAME + " not loaded: " + e);
			return false;
		}
	}

	/**
	 * A JVM binds one library file to one class loader; when another loader (for example a second
	 * test sandbox) already holds it, this loader gets its own copy of the file.
	 */
	private static void loadFile(String path) throws IOException {
		try {
			System.load(new File(path).getAbsolutePath());
		} catch (UnsatisfiedLinkError e) {
			// Only the "already loaded in another class loader" failure is retried with a copy.
			// Any other link error, including one with no message, is thrown on to load().
			if (e.getMessage() == null || !e.getMessage().contains("another class")) {
				throw e;
			}
			// createTempFile gives a fresh unique name each time, so each class loader that needs
			// a copy gets its own file.
			File copy = File.createTempFile("lib" + LIBRARY_NAME, ".so");
			copy.deleteOnExit();
			// REPLACE_EXISTING is required because createTempFile has already created the empty
			// file; without it, Files.copy would fail with FileAlreadyExistsException.
			Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.load(copy.getAbsolutePath());
		}
	}
}
