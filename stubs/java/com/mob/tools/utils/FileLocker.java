// Stand-in for the push vendor's common library: a lock on a file, held through a FileChannel.
package com.mob.tools.utils;

import com.mob.tools.MobLog;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileLocker {
	private String path;
	private RandomAccessFile file;
	private FileLock lock;

	public void setLockFile(String path) {
		this.path = path;
	}

	/** Waits for the lock; @return false when it cannot be had. */
	public synchronized boolean lock(boolean shared) {
		try {
			file = new RandomAccessFile(path, "rw");
			lock = file.getChannel().lock(0, Long.MAX_VALUE, shared);
			return true;
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			release();
			return false;
		}
	}

	public synchronized void release() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (file != null) {
				file.close();
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		lock = null;
		file = null;
	}
}
