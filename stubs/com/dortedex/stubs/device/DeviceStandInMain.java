/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs one device stand-in until the process is killed.
 * <pre>
 * --kind K              camera (default), doorstation or recorder; seeds the device as DeviceSeed says
 * --port N              port on 127.0.0.1 (default 0: any free port)
 * --serial S            serial number (default by kind: ACCC8E000001, ACCC8E0D0001, ACCC8E0E0001)
 * --model M             product number (default by kind: M3045-V, A8105-E, S3008)
 * --type T              Brand.ProdType (default by kind, e.g. "Network Camera")
 * --sources N           number of video sources (default 1; not on a recorder)
 * --ptz                 gives the device PTZ (com/ptz.cgi)
 * --light               gives the device a light (lightcontrol.cgi)
 * --switch-device MAC   a recorder: a device on its switch, as getDeviceList reports (repeatable)
 * --user NAME:PASS      adds an administrator (root:pass is always there unless --no-root or --locked)
 * --no-root             removes the default user root
 * --locked              no root password: every request is redirected to /pwdroot/pwdRoot.shtml
 *                       until pwdgrp.cgi adds root
 * --refuse              refuses stream requests (503)
 * --mdns                advertises the device over mDNS (_axis-video._tcp, a recorder _axis-nvr._tcp)
 * --quiet               does not print the requests
 * </pre>
 */
public final class DeviceStandInMain {
    private DeviceStandInMain() {
    }

    public static void main(String[] args) throws Exception {
        DeviceKind kind = DeviceKind.CAMERA;
        int port = 0;
        boolean advertise = false;
        boolean quiet = false;
        // The kind is chosen first (it makes the device); the other options then change it.
        List<Consumer<DeviceStandIn>> changes = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            switch (option) {
                case "--kind": kind = DeviceKind.fromOption(value(args, ++i, option)); break;
                case "--port": port = Integer.parseInt(value(args, ++i, option)); break;
                case "--mdns": advertise = true; break;
                case "--quiet": quiet = true; break;
                case "--serial": { String serial = value(args, ++i, option); changes.add(d -> d.serial(serial)); break; }
                case "--model": { String model = value(args, ++i, option); changes.add(d -> d.model(model)); break; }
                case "--type": { String type = value(args, ++i, option); changes.add(d -> d.productType(type)); break; }
                case "--sources": { int n = Integer.parseInt(value(args, ++i, option)); changes.add(d -> d.videoSources(n)); break; }
                case "--ptz": changes.add(d -> d.ptz(true)); break;
                case "--light": changes.add(d -> d.light(true)); break;
                case "--switch-device": { String mac = value(args, ++i, option); changes.add(d -> d.recorder().addSwitchDevice(mac)); break; }
                case "--user": {
                    String[] user = value(args, ++i, option).split(":", 2);
                    changes.add(d -> d.addUser(user[0], user.length > 1 ? user[1] : ""));
                    break;
                }
                case "--no-root": changes.add(d -> d.removeUser("root")); break;
                case "--locked": changes.add(0, d -> d.locked(true)); break;
                case "--refuse": changes.add(d -> d.refuseStreams(true)); break;
                default:
                    System.err.println("Unknown option " + option + "; see DeviceStandInMain's comment");
                    System.exit(2);
            }
        }
        DeviceStandIn device = new DeviceStandIn(kind);
        changes.forEach(change -> change.accept(device));
        if (!quiet) {
            device.setLog(line -> System.out.println("device: " + line));
        }
        device.start(port, advertise);
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println("Device stand-in (" + kind.option + ") " + device.getServiceName() + " at " + device.getBaseUrl()
                + (device.isLocked() ? " locked (no root password)" : " users " + device.users().keySet())
                + (advertise ? ", advertised as " + kind.serviceType : ""));
        Thread.currentThread().join();
    }

    private static String value(String[] args, int index, String option) {
        if (index >= args.length) {
            System.err.println(option + " needs a value; see DeviceStandInMain's comment");
            System.exit(2);
        }
        return args[index];
    }
}
