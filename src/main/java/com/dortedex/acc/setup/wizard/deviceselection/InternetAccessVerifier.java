/*
 * Checks Internet reachability on a background task by opening a blocking TCP connection to a
 * fixed public host on port 80. verifyAsync hands off to verifyInternetAccess, which arms a daemon
 * timer that closes the channel after TIMEOUT, then resolves the host and connects. The timer
 * field is shared between calls: starting a new check cancels any earlier timer, and the finally
 * block cancels the timer and closes the channel whatever the outcome.
 */
package com.dortedex.acc.setup.wizard.deviceselection;

import bolts.Task;

import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class InternetAccessVerifier {

    /**
     * Milliseconds before the timer closes the channel.
     */
    private static final int TIMEOUT = 1000;
    private static final int PORT = 80;
    private static final String INTERNET_VERIFICATION_ADDRESS = "www.google.com";
    private Timer timer;

    public Task<Boolean> verifyAsync() {
        AxisLog.d("Verify Internet access");
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verifyInternetAccess();
            }
        });
    }

    /**
     * Returns false on any IOException or unresolved name, including the exception a blocking
     * connect throws when the timer closes its channel.
     */
    private boolean verifyInternetAccess() {
        boolean isInternetReachable = false;
        SocketChannel socketChannel = null;
        try {
            socketChannel = SocketChannel.open();
            // The timer is armed before connect so that the blocking call below is bounded by
            // TIMEOUT.
            startTimer(socketChannel);
            isInternetReachable = connect(socketChannel);
        } catch (IOException | UnresolvedAddressException e) {
            AxisLog.w("Unable to connect socket: " + e);
        } finally {
            timer.cancel();
            close(socketChannel);
        }
        AxisLog.d("Is Internet reachable? " + isInternetReachable);
        return isInternetReachable;
    }

    private void startTimer(final SocketChannel socketChannel) {
        if (timer != null) {
            timer.cancel();
        }

        // Closing the channel after the timeout aborts a blocking connect
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    AxisLog.d("Closing socket channel.");
                    socketChannel.close();
                } catch (IOException e) {
                    AxisLog.w("Unable to close socket: " + e);
                }
            }
        }, TIMEOUT);
    }

    private boolean connect(SocketChannel socketChannel) throws IOException {
        final InetAddress inetAddress = InetAddress.getByName(INTERNET_VERIFICATION_ADDRESS);
        final InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, PORT);
        AxisLog.d("Connecting to " + INTERNET_VERIFICATION_ADDRESS + ":" + PORT);
        // In blocking mode connect either completes and returns true or throws.
        return socketChannel.connect(socketAddress);
    }

    private void close(SocketChannel socketChannel) {
        try {
            if (socketChannel != null) {
                AxisLog.d("Finally closing the socket channel.");
                socketChannel.close();
            }
        } catch (IOException e) {
            AxisLog.w("Unable to close socket: " + e);
        }
    }

}
