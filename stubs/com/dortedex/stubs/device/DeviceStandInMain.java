/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

/**
 * Runs one device stand-in until the process is killed.
 * <pre>
 * --port N          port on 127.0.0.1 (default 0: any free port)
 * --serial S        serial number (default ACCC8E000001)
 * --model M         product number (default M3045-V)
 * --type T          Brand.ProdType (default "Network Camera"; e.g. "Network Video Door Station")
 * --sources N       number of video sources (default 1)
 * --user NAME:PASS  adds a user (root:pass is always there unless --no-root)
 * --no-root         removes the default user root
 * --refuse          refuses stream requests (503)
 * --mdns            advertises the device over mDNS (_axis-video._tcp) on loopback
 * --quiet           does not print the requests
 * </pre>
 */
public final class DeviceStandInMain {
    private DeviceStandInMain() {
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn device = new DeviceStandIn();
        int port = 0;
        boolean advertise = false;
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--serial": device.serial(args[++i]); break;
                case "--model": device.model(args[++i]); break;
                case "--type": device.productType(args[++i]); break;
                case "--sources": device.videoSources(Integer.parseInt(args[++i])); break;
                case "--user": {
                    String[] user = args[++i].split(":", 2);
                    device.addUser(user[0], user.length > 1 ? user[1] : "");
                    break;
                }
                case "--no-root": device.removeUser("root"); break;
                case "--refuse": device.refuseStreams(true); break;
                case "--mdns": advertise = true; break;
                case "--quiet": quiet = true; break;
                default:
                    System.err.println("Unknown option " + args[i] + "; see DeviceStandInMain's comment");
                    System.exit(2);
            }
        }
        if (!quiet) {
            device.setLog(line -> System.out.println("device: " + line));
        }
        device.start(port, advertise);
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println("Device stand-in " + device.getServiceName() + " at " + device.getBaseUrl()
                + " users " + device.users().keySet() + (advertise ? ", advertised as " + DeviceStandIn.SERVICE_TYPE : ""));
        Thread.currentThread().join();
    }
}
