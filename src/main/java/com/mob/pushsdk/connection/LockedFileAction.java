package com.mob.pushsdk.connection;

import com.mob.MobSDK;
import com.mob.commons.LockAction;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;

/** Adds this package to the shared ".slc" list of apps whose service others restart, or removes it. */
class LockedFileAction implements LockAction {
    final boolean active;

    LockedFileAction(PushSocketService owner, boolean active) {
        this.active = active;
    }

    @SuppressWarnings("unchecked")
    public boolean run(FileLocker locker) {
        String path = new File(ResHelper.getCacheRoot(MobSDK.getContext()), ".slc").getPath();
        ArrayList<String> pkgNames = (ArrayList<String>) ResHelper.readObjectFromFile(path);
        if (pkgNames == null) {
            pkgNames = new ArrayList<String>();
        }
        String myName = MobSDK.getContext().getPackageName();
        pkgNames.remove(myName);
        if (active) {
            pkgNames.add(myName);
        }
        ResHelper.saveObjectToFile(path, pkgNames);
        return false;
    }
}
