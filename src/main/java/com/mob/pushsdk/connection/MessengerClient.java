package com.mob.pushsdk.connection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mob.pushsdk.MobService;
import com.mob.tools.MobHandlerThread;
import com.mob.tools.MobLog;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Task that runs inside MobService and talks to its clients through Messengers.
 */
public class MessengerClient implements Handler.Callback {

	// connection used by bindService()
	private ServiceConnection serviceConnection = null;
	// Messenger of the service
	Messenger serviceMessenger = null;
	// Messenger the service replies to
	private Messenger replyMessenger = null;

	public interface BindCallback {
		public void onBound();
		public void onBindFailed();
	}


	protected Looper looper = null;
	private Handler handler = null;

	/** Id of the client, made of process id and thread id */
	String clientId = null;
	// Messengers of the bound clients
	private HashSet<Messenger> clients = null;
	// set when the service answered the alive check
	boolean serviceAlive = false;

	public MessengerClient() {
		MobHandlerThread handlerThread = new MobHandlerThread();
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new Handler(looper, this);
	}

	private String clientIdentity() {
		return String.format("%s%s", android.os.Process.myPid(), Thread.currentThread().getId());
	}

	protected boolean isCurrentClient() {
		return clientIdentity().equals(clientId);
	}

	public final boolean handleMessage(Message msg) {
		try {
			boolean isCurrentClient = isCurrentClient();
			MobLog.getInstance().d(String.format("clientId %s[%s] : data %s", clientId, isCurrentClient, msg));
			if (isCurrentClient) {

				Bundle data = msg.getData();
				// reply addressed to this task
				if (data != null && getClass().getName().equals(data.getString("className"))) {
					Message msgCopy = Message.obtain();
					msgCopy.copyFrom(msg);
					onServiceResponse(msgCopy);
					return false;
				}

				if (msg.what == 99) {
					serviceAlive = true;
					return false;
				}
			} else {
				if (msg.what == 1) {
					onRun();
				} else if (msg.what == 2) {
					onLowMemoryMessage();
				} else if (msg.what == 3) {
					onTrimMemoryMessage(msg.arg1);
				} else if (msg.what == 4) {
					onServiceDestroy();
				} else if (msg.what == 5) {
					onTaskRemovedMessage();
				} else if (msg.what == 6) {
					onCustomMessage(msg.arg1);
				} else if (msg.what == 100) {
					if (clients == null) {
						clients = new HashSet<Messenger>();
					}
					if (msg.replyTo != null) {
						clients.add(msg.replyTo);
					}
					onClientBound();
				} else if (msg.what == 99) {
					if (msg.replyTo != null) {
						Message alive = Message.obtain();
						alive.what = 99;
						msg.replyTo.send(alive);
					}
					onServiceAliveCheck();
				} else {
					Message msgCopy = new Message();
					msgCopy.copyFrom(msg);
					onClientRequest(msgCopy, new ClientRequestCallback(this,msgCopy));
					return false;
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return false;
	}

	/**
	 * Handles a reply that the service sent back to this task.
	 */
	protected void onServiceResponse(Message msg) {
		MobLog.getInstance().d(String.format("onServiceResponse %s", msg));
	}

	public final boolean sendToService(Message msg) throws Throwable {
		return sendToServiceWithRetry(msg, 0);
	}

	public final boolean sendToServiceWithRetry(Message msg, int retryTimeInMills) throws Throwable {
		if (msg == null) {
			MobLog.getInstance().d("sendMessageToService msg is null");
			return false;
		}
		if (msg.what > 0 && msg.what <= 100) {
			throw new Throwable("msg.what in [1, 100] is the keep field");
		}
		if (serviceMessenger == null) {
			if (retryTimeInMills > 0) {
				if (retryTimeInMills >= 1000) {
					do {
						Thread.sleep(200);
						retryTimeInMills -= 200;
					} while (serviceMessenger == null && retryTimeInMills > 0);
				} else {
					Thread.sleep(retryTimeInMills);
				}
			}
			if (serviceMessenger == null) {
				MobLog.getInstance().d("sendMessageToService serviceMessenger is null");
				return false;
			}
		}
		return deliverToService(msg);
	}

	final boolean deliverToService(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data == null) {
				data = new Bundle();
			}
			data.putString("className", getClass().getName());
			msg.replyTo = replyMessenger;

			serviceMessenger.send(msg);
			return true;
		} catch (RemoteException e) {
			MobLog.getInstance().d(e);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return false;
	}

	/**
	 * Checks whether the service is alive.
	 * @param callback gets a message whose obj starts as false; may be null
	 */
	public void checkService(Handler.Callback callback) {
		final Message msg = new Message();
		msg.obj = false;

		if (serviceAlive) {
			Message msgCheck = new Message();
			msgCheck.what = 99;
			serviceAlive = deliverToService(msgCheck);
		}

		if (callback == null) {
			return;
		}

		if (serviceAlive) {
			try {
				new Handler().postDelayed(new ServiceCheckTask(this,msg,callback), 500);
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
				callback.handleMessage(msg);
			}
		} else {
			callback.handleMessage(msg);
		}
	}

	/**
	 * Starts and binds MobService.
	 * @param context context used to start and bind
	 * @param callback told when binding fails; may be null
	 * @return false if this task has already been released
	 */
	public final boolean bindToService(Context context, final BindCallback callback) {
		if (handler == null || looper == null) {
			MobLog.getInstance().d("bindService task has destroyed");
			if (callback != null) {
				callback.onBindFailed();
			}
			return false;
		}
		boolean isInPushProcess = ServiceDelegate.isInPushProcess();
		if (isInPushProcess) {
			return true;
		}

		replyMessenger = new Messenger(handler);

		serviceConnection = new ServiceBindConnection(this,callback);

		try {
			Intent serviceIntent = new Intent(context, MobService.class);
			context.startService(serviceIntent);
			context.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			if(callback != null) {
				callback.onBindFailed();
			}
		}
		return true;
	}

	/**
	 * Sends a message with the given what to this task's own handler.
	 * @param extras the first value, if any, goes to arg1
	 */
	public final void sendWhat(int what, int... extras) {
		Message msgWhat = new Message();
		msgWhat.what = what;
		if (extras != null && extras.length > 0) {
			msgWhat.arg1 = extras[0];
		}
		sendToSelf(msgWhat);
	}

	/** Posts the message to this task's own handler, if it is not released. */
	public final void sendToSelf(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * Handles a request from a client; the default passes it on to the callback.
	 */
	protected void onClientRequest(Message msg, Handler.Callback callback) {
		MobLog.getInstance().d(String.format("doWithClientRequest %s", msg));
		callback.handleMessage(msg);
	}

	/**
	 * Sends a copy of the message to every bound client.
	 * @param msg message to send
	 * @throws Throwable if msg.what is a reserved value
	 */
	public final void sendToAllClients(Message msg) throws Throwable {
		if (msg == null) {
			return;
		}
		if (msg.what > 0 && msg.what <= 100) {
			throw new Throwable("msg.what in [1, 100] is the keep field");
		}
		MobLog.getInstance().d("sendMessageToAllClients serviceMessenger " + (clients == null ? null : clients.size()));
		if (clients == null || clients.isEmpty()) {
			return;
		}

		Message msgCopy = Message.obtain();
		msgCopy.copyFrom(msg);
		msgCopy.what = msg.what;
		Bundle data = msgCopy.getData();
		if (data == null) {
			data = new Bundle();
		}
		data.putString("className", getClass().getName());
		msgCopy.setData(data);
		Iterator<Messenger> clientIter = clients.iterator();
		while (clientIter.hasNext()) {
			Messenger clientMsgr = clientIter.next();
			if (clientMsgr != null) {
				try {
					clientMsgr.send(msgCopy);
				} catch (Throwable t) {
					MobLog.getInstance().d(t);
					clientIter.remove();
				}
			}
		}
	}
	/**
	 * Releases the messengers and stops the looper of this task.
	 */
	public final void release() {
		serviceMessenger = null;
		replyMessenger = null;
		if (looper != null) {
			looper.quit();
			looper = null;
		}
		handler = null;
	}

	/** Called when the service tells the task to run. */
	protected void onRun() {
		MobLog.getInstance().d("run()");
	}

	/** Called when a client has bound to the service. */
	protected void onClientBound() {
		MobLog.getInstance().d("onClientBoundService()");
	}
	protected int getStopPolicy(){
		return 1;
	}

	protected void onServiceDestroy() {
		MobLog.getInstance().d("onDestroy()");
		if(getStopPolicy() == 2) {
			release();
		}
	}

	protected void onTaskRemovedMessage() {
		MobLog.getInstance().d("onTaskRemoved()");
		if(getStopPolicy() == 2) {
			release();
		}
	}

	/**
	 * Called when the service gets onLowMemory().
	 */
	protected void onLowMemoryMessage() {
		MobLog.getInstance().d("onLowMemory()");
	}

	/**
	 * Called when the service gets onTrimMemory().
	 */
	protected void onTrimMemoryMessage(int level) {
		MobLog.getInstance().d(String.format("onTrimMemory(%s)", level));
	}

	/**
	 * Called on service events such as network changes.
	 * @param what value of the event
	 */
	protected void onCustomMessage(int what) {

	}

	/**
	 * Called after answering an alive check from a client.
	 */
	protected void onServiceAliveCheck() {

	}


}
