// Stand-in for the push vendor's common library: loads classes and makes instances by reflection.
package com.mob.tools.utils;

import com.mob.tools.MobLog;

public class ReflectHelper {
	/** @return the class, or null when it cannot be loaded */
	public static Class<?> importClass(String className) {
		try {
			return Class.forName(className);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return null;
		}
	}

	/** @return a new instance made with the no-argument constructor, or null */
	public static Object newInstance(Class<?> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return null;
		}
	}
}
