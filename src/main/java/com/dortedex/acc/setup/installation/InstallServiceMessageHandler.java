/*
 * Relays installation status to bound clients over Messenger IPC. A client sends a subscribe
 * message with replyTo set, gets the current status at once, and then receives a status report
 * under the "status" bundle key on every setInstallationStatus call. Reports stop when the client
 * unsubscribes or a send to it fails. The subscriber list and current status are guarded by the
 * object's monitor, because setInstallationStatus is called from installation threads while
 * handleMessage runs on the looper of the thread that created the handler.
 */
package com.dortedex.acc.setup.installation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

class InstallServiceMessageHandler extends Handler {
    private Messenger messenger = new Messenger(this);

    /**
     * The same Messenger can be added twice and then gets each report twice; an unsubscribe
     * removes only one occurrence.
     */
    private final List<Messenger> statusSubscribers = new ArrayList<>();

    private InstallationStatus currentStatus;

    InstallServiceMessageHandler(InstallationStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    Messenger getMessenger() {
        return messenger;
    }

    synchronized void setInstallationStatus(InstallationStatus installationStatus) {
        currentStatus = installationStatus;
        sendInstallationStatus();
    }

    // Handle messages sent from clients (UI elements)
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case InstallService.MESSAGE_SUBSCRIBE_TO_STATUS_REPORTS:
                AxisLog.i("Received subscribe request, adding subscriber");

                Messenger subscriber = msg.replyTo;
                addStatusSubscriber(subscriber);
                // The new subscriber is sent the current status immediately, so it does not have
                // to wait for the next change.
                sendInstallationStatus(subscriber);

                break;
            case InstallService.MESSAGE_UNSUBSCRIBE_FROM_STATUS_REPORTS:
                AxisLog.i("Received unsubscribe request, removing subscriber");

                removeStatusSubscriber(msg.replyTo);

                break;
            default:
                super.handleMessage(msg);

                break;
        }
    }

    private synchronized void addStatusSubscriber(Messenger subscriber) {
        statusSubscribers.add(subscriber);
    }

    private synchronized void removeStatusSubscriber(Messenger clientMessenger) {
        statusSubscribers.remove(clientMessenger);
    }

    private synchronized void sendInstallationStatus() {
        AxisLog.v("Updating subscribers with status " + currentStatus);

        // Iterate over a copy, dead subscribers are removed while sending
        for (Messenger subscriber : new ArrayList<>(statusSubscribers)) {
            sendInstallationStatus(subscriber);
        }
    }

    private synchronized void sendInstallationStatus(Messenger subscriber) {
        // A fresh Message is obtained for each send, because a Message cannot be delivered to
        // several targets.
        Message message = Message.obtain(null, InstallService.MESSAGE_STATUS_REPORT);
        Bundle bundle = new Bundle();
        bundle.putParcelable(InstallService.MESSAGE_BUNDLE_KEY_STATUS, currentStatus);
        message.setData(bundle);

        try {
            subscriber.send(message);
        } catch (RemoteException e) {
            // Client is dead. It should have sent an unsubscribe message.
            AxisLog.i("Removing dead subscriber from subscribers");

            // Removing from the live list is allowed here because the broadcast loop iterates over
            // a copy.
            statusSubscribers.remove(subscriber);
        }
    }
}
