package com.mob.pushsdk.connection;

/** Saves the tasks some time after a new one started, when some were cached already. */
class DelayedTaskCheck implements Runnable {
    final ServiceDelegate owner;

    DelayedTaskCheck(ServiceDelegate owner) {
        this.owner = owner;
    }

    public void run() {
        owner.saveTasks();
    }
}
