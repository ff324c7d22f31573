/*
 * Keeps a pid-keyed map of client Messengers and fans messages out to them. Messages sent to
 * getMessenger() or passed to deliver() land on a CallbackHandler running on the LooperThread
 * looper. register adds a client, onEvent replays an event on this process's variable and forwards
 * it, flush answers whether the binding is still running, close drops one client, and stop
 * notifies all clients and forgets them. Every send goes through sendTo, which removes a client
 * whose process cannot be reached, so the map shrinks as processes die.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Server end of the link between the processes of the app, living in the process that hosts
 * ApptimizeService. It keeps the registered clients, replays their events here and hands them on
 * to the other clients.
 */
class ServiceBinding implements MessengerHolder {
    static final String TAG = ServiceBinding.class.getSimpleName();

    private final ApptimizeCore core;
    private final CallbackHandler handler;
    private final Messenger messenger;
    /**
     * Maps a client pid to the Messenger that answers it; a second register from the same pid
     * replaces the earlier Messenger.
     */
    private final Map<Integer, Messenger> clients = new HashMap<Integer, Messenger>();
    private final int pid = android.os.Process.myPid();
    private boolean stopped = false;

    ServiceBinding(ApptimizeCore core, Context context, AppConfig config) {
        this.core = core;
        this.handler = new CallbackHandler(this, LooperThread.getInstance().getLooper());
        this.messenger = new Messenger(handler);
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void deliver(Message message) {
        handler.sendMessage(message);
    }

    @Override
    public synchronized void send(Message message) {
        // Iterates a copy because sendTo may remove a failed client from clients while the loop
        // runs; each client gets its own copy of the message, since a Message already handed to
        // one send should not be reused.
        for (Map.Entry<Integer, Messenger> client : new HashMap<Integer, Messenger>(clients).entrySet()) {
            sendTo(client.getKey(), client.getValue(), Message.obtain(message));
        }
    }

    @Override
    public synchronized void recordValue(String key, long version) {
        final Bundle data = new Bundle();
        data.putString(ServiceClient.strings[10], key);
        data.putLong(ServiceClient.strings[11], version);
        final Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);
        // Passing this process's pid as skipPid still reaches every other client, since
        // sendToOthers skips pid anyway.
        sendToOthers(msg, pid);
    }

    synchronized void register(Message message) {
        final int clientPid = message.getData().getInt(ServiceClient.strings[6]);
        clients.put(clientPid, message.replyTo);
    }

    void onEvent(Message message, String keyName, String methodName, String checksumName, String pidName, String argsName) {
        final Bundle data = message.getData();
        final String key = data.getString(keyName);
        final String method = data.getString(methodName);
        final long checksum = data.getLong(checksumName);
        final int sender = data.getInt(pidName);
        final Object[] args = (Object[]) data.getSerializable(argsName);
        final ActionInvoker invoker = core.getVariable(key);
        // Runs the call here only when it came from another process and this process knows the
        // key; the event is forwarded either way.
        if (sender != pid && invoker != null) {
            invoker.invoke(method, args);
        }

        final Bundle forward = new Bundle();
        forward.putString(ServiceClient.strings[1], key);
        forward.putString(ServiceClient.strings[5], method);
        forward.putLong(ServiceClient.strings[2], checksum);
        forward.putSerializable(ServiceClient.strings[4], args);
        final Message msg = Message.obtain();
        msg.what = 2;
        msg.setData(forward);
        // Forwarding skips both the sender and this process, so each process sees the event once.
        synchronized (this) {
            sendToOthers(msg, sender);
        }
    }

    synchronized void flush(Message message) {
        if (message.replyTo == null) {
            return;
        }
        final Message reply = Message.obtain();
        reply.what = 3;
        // arg1 is 1 while running and 0 after stop(); message.arg1 carries the caller's pid, used
        // only for logging and for dropping the client if the reply fails.
        reply.arg1 = stopped ? 0 : 1;
        sendTo(message.arg1, message.replyTo, reply);
    }

    synchronized void close(Message message) {
        // Replies only if the pid was registered; an unknown pid is ignored.
        final Messenger client = clients.remove(message.arg1);
        if (client != null) {
            final Message reply = Message.obtain();
            reply.what = 4;
            sendTo(message.arg1, client, reply);
        }
    }

    synchronized void stop() {
        stopped = true;
        final Message closed = Message.obtain();
        closed.what = 5;
        send(closed);
        // Cleared after the closing message is sent, so that message still reaches every client.
        clients.clear();
    }

    private void sendToOthers(Message message, int skipPid) {
        for (Map.Entry<Integer, Messenger> client : new HashMap<Integer, Messenger>(clients).entrySet()) {
            if (client.getKey() != skipPid && client.getKey() != pid) {
                sendTo(client.getKey(), client.getValue(), Message.obtain(message));
            }
        }
    }

    private void sendTo(int clientPid, Messenger client, Message message) {
        try {
            client.send(message);
        } catch (RemoteException e) {
            Logger.logReleaseWarningThrowable(TAG, "Cannot reach process " + clientPid, e);
            clients.remove(clientPid);
        }
    }
}
