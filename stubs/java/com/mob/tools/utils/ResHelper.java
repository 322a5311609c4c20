// Stand-in for the push vendor's common library: the cache folder that the apps share, files of
// serialized objects, and casts with a default.
package com.mob.tools.utils;

import android.content.Context;
import android.os.Environment;

import com.mob.tools.MobLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ResHelper {
	/** A folder on external storage that every app shares, else this app's cache folder. */
	public static String getCacheRoot(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File shared = new File(Environment.getExternalStorageDirectory(), "Mob");
			if (shared.isDirectory() || shared.mkdirs()) {
				return shared.getAbsolutePath();
			}
		}
		return context.getCacheDir().getAbsolutePath();
	}

	public static Object readObjectFromFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return null;
		}
	}

	public static boolean saveObjectToFile(String path, Object object) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(object);
			return true;
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return false;
		}
	}

	/** The value as the default's type (a number as an int), or the default when it is null or of another kind. */
	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object value, T defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number && defaultValue instanceof Integer) {
			return (T) Integer.valueOf(((Number) value).intValue());
		}
		if (defaultValue != null && !defaultValue.getClass().isInstance(value)) {
			return defaultValue;
		}
		return (T) value;
	}
}
