/*
 * Stand-in for the cloud's notification server (the ACC WS notification API), written for this
 * project's tests and runs. Not the cloud service itself.
 */
package com.dortedex.stubs.notification;

/**
 * Runs the notification server stand-in on its own until killed: --port N (0: any free port).
 */
public final class NotificationServerStandInMain {
    private NotificationServerStandInMain() {
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            }
        }
        NotificationServerStandIn server = new NotificationServerStandIn().start(port);
        System.out.println("Notification server stand-in at " + server.getBaseUrl() + " (NS URL " + server.getNsUrl() + ")");
        Thread.currentThread().join();
    }
}
