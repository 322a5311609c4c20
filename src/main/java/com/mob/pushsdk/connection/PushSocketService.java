package com.mob.pushsdk.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.commons.LockAction;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.biz.PushLogger;
import com.mob.pushsdk.biz.PushState;
import com.mob.pushsdk.biz.PushTokenProvider;
import com.mob.pushsdk.protocol.PushProtocol;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PushSocketService extends MessengerClient {

    private PushListener listener;

    private int lastNetworkType = -1;
    private DatagramSocket socket;
    private String lastIp = null;
    private boolean isStopped = false;

    Lock stateLock = new ReentrantLock();

    private int port = 9999;
    private String serverIp = null;
    private int pingInterval = 180;
    private int pingTimeoutCounts = 11;
    private int pingSendCounts = 0;
    private int checkIpInterval = 60 * 60;
    private int reportAckTime = 60;
    private BroadcastReceiver receiver;
    private PendingIntent pingIntent;
    private PendingIntent checkIpIntent;
    private int reconnectCount = 0;
    private ConnectThread connectThread;
    private boolean refreshWanted;

    HashSet<MobPushCallback<String>> callbacks;
    private MessageHandler messageHandler;
    Intent intent;
    Handler keepAliveHandler;

    public PushSocketService() {
        isStopped = isPushStopped();
        keepAliveHandler = new Handler(looper, createCallback());
    }

    private Handler.Callback createCallback() {
        return new HandlerCallback(this);
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    public boolean setPushDisabled(boolean disable) throws Throwable {
        PushState.setDisabled(disable);
        Message msg = new Message();
        msg.what = 2004;
        Bundle data = new Bundle();
        data.putBoolean("disable", disable);
        msg.setData(data);
        return sendToService(msg);
    }

    public boolean stopPush() throws Throwable {
        PushState.setStopped(true);
        Message msg = new Message();
        msg.what = 2001;
        return sendToService(msg);
    }

    public boolean resumePush() throws Throwable {
        PushState.setStopped(false);
        Message msg = new Message();
        msg.what = 2002;
        return sendToService(msg);
    }

    public boolean isPushStopped() {
        return PushState.isStopped();
    }

    public void addCallback(MobPushCallback<String> callback) throws Throwable {
        if (callbacks == null) {
            callbacks = new HashSet<MobPushCallback<String>>();
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        new RegisterThread(this, callback).start();
    }

    public boolean sendBundle(Bundle bundle) throws Throwable {
        Message msg = new Message();
        msg.what = 1003;
        msg.setData(bundle);
        return sendToService(msg);
    }

    public boolean setAlias(String alias) throws Throwable {
        Message msg = new Message();
        msg.what = 3002;
        Bundle data = new Bundle();
        data.putString("alias", alias);
        msg.setData(data);
        return sendToService(msg);
    }

    public boolean deleteAlias() throws Throwable {
        Message msg = new Message();
        msg.what = 3003;
        return sendToService(msg);
    }

    public boolean cleanAlias() throws Throwable {
        Message msg = new Message();
        msg.what = 3004;
        return sendToService(msg);
    }

    public boolean addTags(String[] tags) throws Throwable {
        Message msg = new Message();
        msg.what = 3005;
        Bundle data = new Bundle();
        data.putStringArray("tags", tags);
        msg.setData(data);
        return sendToService(msg);
    }

    public boolean cleanTags() throws Throwable {
        Message msg = new Message();
        msg.what = 3006;
        return sendToService(msg);
    }

    public boolean deleteTags(String[] tags) throws Throwable {
        Message msg = new Message();
        msg.what = 3007;
        Bundle data = new Bundle();
        data.putStringArray("tags", tags);
        msg.setData(data);
        return sendToService(msg);
    }

    public boolean listTags() throws Throwable {
        Message msg = new Message();
        msg.what = 3008;
        return sendToService(msg);
    }

    private boolean reportMessageReceived(String messageId) throws Throwable {
        Message msg = new Message();
        msg.what = 2003;
        Bundle data = new Bundle();
        data.putString("messageId", messageId);
        msg.setData(data);
        return sendToService(msg);
    }

    public boolean addLocalNotification(MobPushLocalNotification notification) throws Throwable {
        Message msg = new Message();
        msg.what = 2102;
        Bundle data = new Bundle();
        data.putSerializable("notification", notification);
        msg.setData(data);
        return sendToService(msg);
    }

    public boolean removeLocalNotification(int notificationId) throws Throwable {
        Message msg = new Message();
        msg.what = 2101;
        Bundle data = new Bundle();
        data.putInt("notificationId", notificationId);
        msg.setData(data);
        return sendToService(msg);
    }

    public boolean clearLocalNotifications() throws Throwable {
        Message msg = new Message();
        msg.what = 2103;
        return sendToService(msg);
    }

    //***************************************client request**********************************************

    @Override
    protected void onClientRequest(Message msgFromClient, Handler.Callback callback) {
        if (msgFromClient.what == 2001) {
            if (!isStopped) {
                isStopped = true;
                if (null != socket) {
                    socket.close();
                }
                PushState.setStopped(true);
            }
        } else if (msgFromClient.what == 2002) {
            if (isStopped) {
                isStopped = false;

                PushState.setStopped(false);
                connectAsync(true);
            }
        } else if (msgFromClient.what == 2004) {
            Bundle data = msgFromClient.getData();
            if (data != null) {
                boolean disable = data.getBoolean("disable");
                PushState.setDisabled(disable);
            }
        } else if (msgFromClient.what == 1003) {
            callback.handleMessage(msgFromClient);
        } else if (msgFromClient.what == 2003) {
            Bundle data = msgFromClient.getData();
            if (data != null) {
                PushReporter.getInstance().reportMessage(data.getString("messageId"), true);
            }
        } else if (msgFromClient.what == 2102) {
            Bundle data = msgFromClient.getData();
            if (data != null) {
                MobPushLocalNotification notification = (MobPushLocalNotification) data.getSerializable("notification");
                if (notification != null) {
                    NotificationManager.getInstance().addLocalNotification(notification);
                }
            }
        } else if (msgFromClient.what == 2103) {
            NotificationManager.getInstance().clearLocalNotifications();
        } else if (msgFromClient.what == 2101) {
            Bundle data = msgFromClient.getData();
            if (data != null) {
                int id = data.getInt("notificationId");
                NotificationManager.getInstance().removeLocalNotification(id);
            }
        } else {
            if (null == messageHandler) {
                messageHandler = new MessageHandler();
            }
            messageHandler.handle(msgFromClient, callback);
        }
    }

    //***************************************notify to client**********************************************
    @Override
    protected void onServiceResponse(Message msgToClient) {
        super.onServiceResponse(msgToClient);
        PushLogger.getInstance().d("PushService onServiceResponse what = " + msgToClient.what);
        String action = "";
        if (msgToClient.what == 1001) {
            action = "com.mob.push.intent.MESSAGE_RECEIVED";
        } else if (msgToClient.what == 1002) {
            action = "com.mob.push.intent.NOTIFICATION_RECEIVED";
        } else if (msgToClient.what == 1003) {
            action = "com.mob.push.intent.NOTIFICATION_OPENED";
        } else if (msgToClient.what == 1004) {
            return;
        } else if (msgToClient.what == 3001) {
            if (callbacks != null && callbacks.size() > 0) {
                UIHandler.sendEmptyMessage(0, new CallbackTask(this, msgToClient));
            }
        } else if (msgToClient.what == 3004 ||
                msgToClient.what == 3003 ||
                msgToClient.what == 3002) {
            action = "com.mob.push.intent.OPERATE_ALIAS";
        } else if (msgToClient.what == 3005 ||
                msgToClient.what == 3007 ||
                msgToClient.what == 3008 ||
                msgToClient.what == 3006) {
            action = "com.mob.push.intent.OPERATE_TAGS";
        }

        Intent intent = new Intent();
        intent.setAction(action);
        Bundle bundle = msgToClient.getData();
        if (null != bundle) {
            bundle.remove("className");
        }

        intent.putExtras(msgToClient.getData());
        if (null != listener && listener.isActive()) {
            if (msgToClient.what == 1001) {
                MobPushCustomMessage msg = ResHelper.forceCast(bundle.get("msg"), null);
                if (null != msg) {
                    try {
                        reportMessageReceived(msg.getMessageId());
                    } catch (Throwable t) {
                        PushLogger.getInstance().d(t);
                    }
                }
            }
            listener.onReceive(MobSDK.getContext(), intent);
        }
    }

    @Override
    protected final void onRun() {
        super.onRun();

        OpenedReceiver openedReceiver = new OpenedReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.mob.push.intent.NOTIFICATION_OPENED");
        MobSDK.getContext().registerReceiver(openedReceiver, intentFilter);
        NotificationManager.getInstance();
        PushDispatcher.getInstance().bind(this);
        connectAsync(false);
    }

    @Override
    protected void onServiceAliveCheck() {
        PushLogger.getInstance().d("pushService onServiceAliveCheck alive = " + alive + ", pingInterval = " + pingInterval);
        if (alive) {
            alive = false;
            keepAliveHandler.sendEmptyMessageDelayed(3, pingInterval * 1000);
        }
    }

    private void restartSocket() {
        pingSendCounts = 0;
        PushLogger.getInstance().d("pushService restartSocket socket isClosed = " + (socket == null ? null : socket.isClosed()));
        if (null != socket && !socket.isClosed()) {
            socket.close();
        } else {
            socket = null;
            connectAsync(false);
        }

    }

    private synchronized void connectAsync(boolean refreshToken) {
        if (connectThread == Thread.currentThread()) {
            connectThread = null; // the connect thread ends here and hands on to the next one
        }
        if (isStopped) {
            return;
        }

        lastNetworkType = getNetworkTypeCode();
        if (lastNetworkType == 0) {
            return;
        }
        if (connectThread != null && connectThread.isAlive()) {
            // the connect thread under way asks for its token or waits to retry: it connects next, with this refresh
            refreshWanted |= refreshToken;
            return;
        }

        connectThread = new ConnectThread(this, refreshToken || refreshWanted);
        refreshWanted = false;
        connectThread.start();
    }

    void connectSocket(boolean refreshToken) {
        boolean forceRefresh = false;
        if (isStopped) {
            PushLogger.getInstance().d("pushService newUdpSocket isStopped");
            return;
        }
        lastNetworkType = getNetworkTypeCode();
        if (lastNetworkType == 0) {
            PushLogger.getInstance().d("pushService lastNetworkType is 0");
            return;
        }
        PushLogger.getInstance().d("pushService newUdpSocket forceFreshToken = " + refreshToken);
        HashMap<String, Object> res = PushTokenProvider.requestToken(refreshToken);
        String token = null;
        if (res != null) {
            token = (String) res.get("token");
        }
        if (token == null || token.length() == 0) {
            PushLogger.getInstance().d("pushService newUdpSocket token is null");
            return;
        }
        Object nodes = res.get("nodes");
        int reconnectTime = parseConfig(nodes);
        if (TextUtils.isEmpty(serverIp)) {
            PushLogger.getInstance().d("pushService newUdpSocket serverIp is null");
            return;
        }

        PushReporter.getInstance().setReportAckTime(reportAckTime);

        try {
            Message message = new Message();
            message.what = 1004;
            sendToAllClients(message);
            PushReporter.getInstance();
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
        }

        PushDispatcher.getInstance().setConfig(PushTokenProvider.getConfig());
        PushLogger.getInstance().d("pushService token = ***, " + serverIp + ":" + port + ", pingInterval = " + pingInterval + ", pingTimeoutCounts = "
                + pingTimeoutCounts + ", linkSoTimeout = " + reconnectTime);
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(reconnectTime * 1000);
            InetAddress serverAddr = InetAddress.getByName(serverIp);
            InetSocketAddress socketAddress = new InetSocketAddress(serverAddr, port);
            socket.connect(socketAddress);
            socket.setReuseAddress(true);
            PushLogger.getInstance().d("pushService connect local " + (socket == null ? null : "" + socket.getLocalAddress() + socket.getLocalPort()));

            /*切换到该网络后发送第一条连接消息*/
            //设备消息类型，1-设备登录 2-设备登录ACK  3-心跳包PING  4-心跳包PANG  5-REMOTE_MSG
            ByteBuffer bb = ByteBuffer.allocate(1 + 25);
            bb.put((byte) 1);
            bb.put(token.getBytes());
            DatagramPacket data = new DatagramPacket(bb.array(), bb.capacity(), socketAddress);
            socket.send(data);

            byte[] buf = new byte[128];
            DatagramPacket responsePacket = new DatagramPacket(buf, buf.length);
            socket.receive(responsePacket);
            byte[] response = responsePacket.getData();

            PushLogger.getInstance().d("pushService connectAck = " + response[0]);
            pingSendCounts = 0;
            if (2 == PushProtocol.readType(response[0])) {
                int connectLength = PushProtocol.readLength(response, 0);
                if (connectLength <= 0) {
                    reconnectCount = 0;
                    keepAliveHandler.sendEmptyMessage(1);
                    byte[] message = new byte[1024];

                    PushLogger.getInstance().d("pushService receive msg isStopped = " + isStopped);
                    while (!isStopped) {
                        try {
                            Arrays.fill(message, (byte) 0);
                            DatagramPacket packet = new DatagramPacket(message, message.length);
                            socket.setSoTimeout(0);
                            socket.receive(packet);
                            message = packet.getData();
                            int protocol = PushProtocol.readType(message[0]);
                            PushLogger.getInstance().d("pushService receive msg protocol = " + protocol);
                            if (4 == protocol) {
                                int pingAckLength = PushProtocol.readLength(message, 0);
                                PushLogger.getInstance().d("pushService receive pingAck length = " + pingAckLength + ", pingSendCounts = " + pingSendCounts);
                                pingSendCounts = 0;
                                if (pingAckLength <= 0) {
                                    continue;
                                }
                                if (pingAckLength > message.length - 3) {
                                    pingAckLength = message.length - 3;
                                }
                                byte[] errorMsg = new byte[pingAckLength];
                                System.arraycopy(message, 3, errorMsg, 0, pingAckLength);
                                HashMap<String, Object> pingMap = new Hashon().fromJson(new String(errorMsg, "UTF-8"));
                                int status = 0;
                                if (pingMap != null) {
                                    status = ResHelper.forceCast(pingMap.get("status"), 0);
                                }
                                forceRefresh = status == 4006 || status == 4007;
                                PushLogger.getInstance().d("pushService receive pingAck errorMsg = " + new String(errorMsg, "UTF-8"));
                                // a ping ack carrying an error ends this connection
                                break;
                            } else if (5 == protocol) {
                                int msgLength = PushProtocol.readLength(message, 0);
                                PushLogger.getInstance().d("pushService receive msg length = " + msgLength);
                                if (msgLength > 0) {
                                    if (msgLength > message.length - 3) {
                                        msgLength = message.length - 3;
                                    }
                                    byte[] msgBody = new byte[msgLength];
                                    System.arraycopy(message, 3, msgBody, 0, msgLength);
                                    PushDispatcher.getInstance().dispatch(msgBody);
                                }
                            }
                        } catch (SocketException e) {
                            PushLogger.getInstance().d(e);
                            break;
                        } catch (UnknownHostException e) {
                            PushLogger.getInstance().d(e);
                            break;
                        } catch (IOException e) {
                            PushLogger.getInstance().d(e);
                            break;
                        }
                    }
                } else {
                    if (connectLength > response.length - 3) {
                        connectLength = response.length - 3;
                    }
                    byte[] errorMsg = new byte[connectLength];
                    System.arraycopy(response, 3, errorMsg, 0, connectLength);
                    HashMap<String, Object> connectMsg = new Hashon().fromJson(new String(errorMsg, "UTF-8"));

                    int status = 0;
                    if (connectMsg != null) {
                        status = ResHelper.forceCast(connectMsg.get("status"), 0);
                    }
                    forceRefresh = status == 4006 || status == 4007;
                    PushLogger.getInstance().d("pushService connectAck errorMsg = " + new String(errorMsg, "UTF-8"));

                }
            }


        } catch (SocketException e) {
            PushLogger.getInstance().d(e);
        } catch (IOException e) {
            PushLogger.getInstance().d(e);
        } catch (Throwable e) {
            PushLogger.getInstance().d(e);
        } finally {
            if (null != socket) {
                socket.close();
            }
            socket = null;
        }
        keepAliveHandler.sendEmptyMessage(2);

        try {
            if (reconnectCount > 3) Thread.sleep(1000 * 5);
            if (reconnectCount > 6) Thread.sleep(1000 * 10);
            if (reconnectCount > 10) Thread.sleep(1000 * 30);
            if (reconnectCount > 15) Thread.sleep(1000 * 60);
            if (reconnectCount > 30) Thread.sleep(1000 * 60 * 3);
            reconnectCount++;
            connectAsync(forceRefresh);
        } catch (Throwable e) {
            PushLogger.getInstance().d(e);
        }

    }

    private int parseConfig(Object res) {
        int reconnectTime = 30;
        try {
            List<HashMap<String, Object>> nodes = (List<HashMap<String, Object>>) res;
            if (nodes != null && !nodes.isEmpty()) {
                HashMap<String, Object> node = nodes.get(0);
                serverIp = (String) node.get("");
                if (serverIp != null) {
                    serverIp = serverIp.trim();
                }
                this.port = ResHelper.forceCast(node.get("port"), 0);
                this.pingInterval = ResHelper.forceCast(node.get("heartSpaceTime"), 180);
                this.pingTimeoutCounts = ResHelper.forceCast(node.get("serverCloseSpace"), 11);
                this.reportAckTime = ResHelper.forceCast(node.get("reportAckTime"), 60);
                reconnectTime = ResHelper.forceCast(node.get("reConnectTime"), 30);
                int relevanceActive = ResHelper.forceCast(node.get("relevanceActive"), 1);
                runWithCacheLock(relevanceActive == 1);
            }
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
        }

        return reconnectTime;
    }

    private void runWithCacheLock(boolean relevanceActive) {
        try {
            File file = new File(ResHelper.getCacheRoot(MobSDK.getContext()), "");
            runWithFileLock(file, new LockedFileAction(this, relevanceActive));
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
        }
    }

    @Override
    protected final void onCustomMessage(int type) {
        super.onCustomMessage(type);
        onServiceAliveCheck();
        if (type == lastNetworkType) {
            return;
        }
        lastIp = DeviceHelper.getInstance(MobSDK.getContext()).getIPAddress();
        PushLogger.getInstance().d("onNetworkChanged type = " + type + ", lastNetworkType = " + lastNetworkType);
        if (lastNetworkType == -1) {
            lastNetworkType = type;
            return;
        }

        lastNetworkType = type;
        restartSocket();
    }

    final void startKeepAlive() {
        if (receiver == null) {
            receiver = createPingReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mob.push.intent.PING");
        filter.addAction("com.mob.push.intent.CHECK_IP");
        MobSDK.getContext().registerReceiver(receiver, filter);
        schedulePing();
        scheduleIpCheck();
    }

    final void unregisterPingReceiver() {
        if (receiver != null) {
            try {
                MobSDK.getContext().unregisterReceiver(receiver);
            } catch (Throwable t) {
            }
        }
    }

    final void checkIpChanged() {
        String ip = DeviceHelper.getInstance(MobSDK.getContext()).getIPAddress();
        if (lastIp == null || "0.0.0.0".equals(lastIp)) {
            lastIp = ip;
        } else {

            PushLogger.getInstance().d("checkIpChanged lastIp = " + lastIp + ", now = " + ip);

            if (!lastIp.equals(ip)) {
                lastIp = ip;
                restartSocket();
            }
        }
    }

    private BroadcastReceiver createPingReceiver() {
        return new PingReceiver(this);
    }

    boolean alive = false;

    final void sendPing() {
        alive = true;
        boolean pingFailed = false;
        PushLogger.getInstance().d("pushService ping pingSendCounts = " + pingSendCounts + ", pingTimeoutCounts = " + pingTimeoutCounts);
        if (pingSendCounts > pingTimeoutCounts) {
            restartSocket();
        } else {
            try {
                if (socket == null || !socket.isConnected() || socket.isClosed()) {
                    return;
                }
                InetAddress serverAddr = InetAddress.getByName(serverIp);
                InetSocketAddress socketAddress = new InetSocketAddress(serverAddr, port);

                // message type 3 is a heartbeat ping
                ByteBuffer bb = ByteBuffer.allocate(0 + 1);
                bb.put((byte) 3);
                DatagramPacket data = new DatagramPacket(bb.array(), bb.capacity(), socketAddress);
                socket.send(data);
                pingSendCounts++;
                schedulePing();
                PushLogger.getInstance().d("pushService ping send socket = " + (socket == null ? null : "" + socket.getLocalAddress() + socket.getLocalPort()));
            } catch (Throwable t) {
                pingFailed = true;
                PushLogger.getInstance().d(t);
            }
            if (pingFailed) {
                PushLogger.getInstance().d("pushService ping pingSendCounts = " + pingSendCounts);
                restartSocket();
            }
        }

    }

    private void schedulePing() {
        AlarmManager am = (AlarmManager) MobSDK.getContext().getSystemService(Context.ALARM_SERVICE);
        if (pingIntent != null) {
            am.cancel(pingIntent);
        }
        pingIntent = PendingIntent.getBroadcast(MobSDK.getContext(), 0, new Intent(
                "com.mob.push.intent.PING"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long time = SystemClock.elapsedRealtime() + pingInterval * 1000L;
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pingIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pingIntent);
        }
    }

    final void scheduleIpCheck() {
        AlarmManager am = (AlarmManager) MobSDK.getContext().getSystemService(Context.ALARM_SERVICE);
        if (checkIpIntent != null) {
            am.cancel(checkIpIntent);
        }
        checkIpIntent = PendingIntent.getBroadcast(MobSDK.getContext(), 0, new Intent(
                "com.mob.push.intent.CHECK_IP"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long time = SystemClock.elapsedRealtime() + checkIpInterval * 1000L;
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, checkIpIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, checkIpIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, checkIpIntent);
        }
    }

    private int getNetworkTypeCode() {
        DeviceHelper helper = DeviceHelper.getInstance(MobSDK.getContext());

        String networkType = helper.getNetworkType();
        return ("wifi".equalsIgnoreCase(networkType)) ? 1
                : ("".equalsIgnoreCase(networkType)) ? 4
                : ("".equalsIgnoreCase(networkType)) ? 3
                : ("".equalsIgnoreCase(networkType)) ? 2
                : 0;
    }

    //***************************************service default implement**********************************************
    @Override
    protected int getStopPolicy() {
        return 1;
    }

    @Override
    protected final void onServiceDestroy() {
        clearPendingTasks();
        super.onServiceDestroy();
    }

    @Override
    protected final void onTaskRemovedMessage() {
        clearPendingTasks();
        super.onTaskRemovedMessage();
    }

    @Override
    protected final void onLowMemoryMessage() {
        super.onLowMemoryMessage();
        onServiceAliveCheck();
    }

    @Override
    protected final void onTrimMemoryMessage(int level) {
        super.onTrimMemoryMessage(level);
        onServiceAliveCheck();
    }

    private void clearPendingTasks() {
        PushDispatcher.getInstance().clear();
    }


    public static final void runWithFileLock(File lockFile, LockAction action) {
        try {
            if (!lockFile.getParentFile().exists()) {
                lockFile.getParentFile().mkdirs();
            }
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }
            FileLocker locker = new FileLocker();
            locker.setLockFile(lockFile.getAbsolutePath());
            boolean shared = true;
            if (locker.lock(shared)) {
                if (!action.run(locker)) {
                    locker.release();
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }
    }

}
