package com.dravaren.prediction.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects (lists of fixtures) as files in the app's cache folder, one file per
 * key.
 */
public class FileCache {

	private static final String TAG = FileCache.class.getSimpleName();
	private File cacheDir;

	public FileCache(Context context) {
		// The platform may delete files here when storage runs low, so every load must allow for a
		// miss.
		cacheDir = context.getCacheDir();
	}

	public File getCashDir() {
		return cacheDir;
	}

	/**
	 * Writes the object under the key; it has to be Serializable, or only a log line is written.
	 */
	public void cacheObject(String key, Object object) {
		try {
			// The key is used as the file name, so it must be a valid name with no path
			// separators.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Failures are only logged. The caller is not told that the object was not cached.
			Log.e(TAG, "Exception while caching " + key, e);
		}
	}

	/**
	 * Returns the object stored under the key, or null when there is none or it cannot be read.
	 */
	public Object loadCache(String key) {
		File file = new File(cacheDir, key);
		// A missing file is the normal miss, answered without a log line.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A corrupt file, or one written before the class changed, reads as a miss.
			Log.e(TAG, "Exception while loading cache " + key, e);
			return null;
		}
	}
}
