package org.cocos2dx.lua.util;

public class UZFunctionUtil {
	public static boolean classExist(String className) {
		try {
			// forName also runs static initializers. Catching Throwable makes linkage and
			// initializer errors return false too.
			Class.forName(className);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
