// Stand-in for the push vendor's common library (not served by any registry): work done while a
// file lock is held.
package com.mob.commons;

import com.mob.tools.utils.FileLocker;

public interface LockAction {
	/** @return true to keep the lock held after the call */
	boolean run(FileLocker locker);
}
