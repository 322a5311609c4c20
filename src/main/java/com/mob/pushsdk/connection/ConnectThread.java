package com.mob.pushsdk.connection;

class ConnectThread extends Thread {
    final PushSocketService owner;
    final boolean refreshToken;

    ConnectThread(PushSocketService owner, boolean refreshToken) {
        this.owner = owner;
        this.refreshToken = refreshToken;
    }

    public void run() {
        owner.connectSocket(refreshToken);
    }
}
