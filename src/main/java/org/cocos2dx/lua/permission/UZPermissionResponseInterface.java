package org.cocos2dx.lua.permission;

/**
 * Told once whether the requested permission was granted.
 */
public interface UZPermissionResponseInterface {
	void doByPermissionCheck(boolean grant);
}
