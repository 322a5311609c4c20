package com.mob.pushsdk.connection;

import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;

import java.io.File;

class FileLockThread extends Thread {
    final ServiceDelegate owner;
    final Runnable task;

    FileLockThread(ServiceDelegate owner,Runnable task){
        this.owner = owner;
        this.task = task;
    }
    public void run() {
        if (!owner.lock.tryLock()) {
            return;
        }
        File lockFile = new File(ResHelper.getCacheRoot(MobSDK.getContext()),".sl");
        if (!lockFile.getParentFile().exists()) {
            lockFile.getParentFile().mkdirs();
        }
        owner.lockFileAndRun(lockFile, new FileLockAction(this));
        try {
            sleep(2000);
        } catch (Throwable ignore) {}
        try {
            owner.lock.unlock();
        } catch(Throwable ignore) {}
    }
}
