package com.mob.pushsdk.connection;

/** Saves the tasks at once when none were cached, so that a restart restores them. */
class EmptyTasksThread extends Thread {
    final ServiceDelegate owner;

    EmptyTasksThread(ServiceDelegate owner) {
        this.owner = owner;
    }

    public void run() {
        owner.saveTasks();
    }
}
