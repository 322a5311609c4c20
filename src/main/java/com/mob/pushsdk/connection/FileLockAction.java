package com.mob.pushsdk.connection;

import com.mob.commons.LockAction;
import com.mob.tools.utils.FileLocker;

/** Runs the FileLockThread's task while the lock is held. */
class FileLockAction implements LockAction {
    final FileLockThread thread;

    FileLockAction(FileLockThread thread) {
        this.thread = thread;
    }

    public boolean run(FileLocker locker) {
        thread.task.run();
        return false;
    }
}
