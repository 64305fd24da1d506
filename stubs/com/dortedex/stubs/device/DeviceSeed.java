/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a new device of each kind holds: the parameters the app reads and sets (identity,
 * network, time, image sources and resolutions, stream profiles, audio, I/O ports, PTZ and light
 * control support, storage groups), its disks, applications and recordings.
 * <ul>
 * <li>camera (AXIS M3045-V, firmware 9.80.1, armv7hf): one source, audio (off), one input and one
 * output port, an SD card (vfat, mounted), the VMD3 application running, recordings;</li>
 * <li>door station (AXIS A8105-E, firmware 1.65.4, mipsisa32r2el): one source, audio (on), input
 * port I0 and output port I1 with usage "Door" and pulse time 5 s, an SD card, recordings, no time
 * API;</li>
 * <li>recorder (AXIS S3008, firmware 10.12.1, aarch64): no video, a drive (HDD_DISK, ext4) and the
 * recorder API.</li>
 * </ul>
 */
final class DeviceSeed {
    /** The motion detection application (VMD3.Camera&lt;n&gt;.Enabled per video source). */
    static final String VMD3 = "VMD3";
    private static final DateTimeFormatter RECORDING_ID = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
            .withZone(ZoneOffset.UTC);

    private DeviceSeed() {
    }

    static void seed(DeviceStandIn device) {
        DeviceKind kind = device.getKind();
        ParameterStore params = device.params();
        params.set("Brand.Brand", "AXIS");
        params.set("Brand.ProdType", kind.productType);
        device.model(kind.defaultModel);
        device.serial(kind.defaultSerial);
        params.set("Properties.EmbeddedDevelopment.RuleEngine.MultiConfiguration", "yes");
        params.set("System.RootPwdSet", "yes");
        params.set("System.BoaProtViewer", "password");
        params.set("System.HTTPAuthRTSPOverHTTP", "yes");
        network(device);
        time(params);
        params.set("Properties.PTZ.PTZ", "no");
        params.set("Properties.LightControl.LightControl", "no");
        switch (kind) {
            case CAMERA:
                identity(device, "9.80.1", "armv7hf", "2.16");
                video(device);
                audio(params, "no");
                params.set("System.CaptureModeSet", "no");
                params.set("System.CaptureFrequencySet", "no");
                params.set("ImageSource.I0.CaptureFrequency", "50Hz");
                ioPorts(params, "");
                sdCard(device);
                device.installApplication(VMD3, true);
                break;
            case DOOR_STATION:
                identity(device, "1.65.4", "mipsisa32r2el", "2.11");
                video(device);
                audio(params, "yes");
                ioPorts(params, "Door");
                params.set("IOPort.I1.Output.PulseTime", "5s");
                sdCard(device);
                break;
            case RECORDER:
                identity(device, "10.12.1", "aarch64", "2.16");
                params.set("ImageSource.NbrOfSources", "0");
                params.set("Input.NbrOfInputs", "0");
                params.set("Output.NbrOfOutputs", "0");
                device.disks().addDisk("HDD_DISK", 1953514584L, "ext4", "OK", Map.of("ext4", true));
                break;
            default:
                throw new IllegalStateException(kind.toString());
        }
    }

    /** Replaces the recordings with a day of them for each video source: see the README. */
    static void seedRecordings(DeviceStandIn device, List<DeviceRecording> recordings) {
        recordings.clear();
        if (!device.getKind().hasVideo() || device.disks().disk("SD_DISK") == null) {
            return;
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        int sources = Integer.parseInt(device.params().get("ImageSource.NbrOfSources"));
        for (int camera = 1; camera <= sources; camera++) {
            String suffix = sources > 1 ? String.valueOf(camera) : "";
            String[] size = String.valueOf(device.params().get("Image.I" + (camera - 1) + ".Appearance.Resolution")).split("x");
            int width = Integer.parseInt(size[0]);
            int height = Integer.parseInt(size[1]);
            for (int hoursAgo = 22; hoursAgo >= 2; hoursAgo -= 2) {
                Instant start = now.minus(hoursAgo, ChronoUnit.HOURS);
                recordings.add(new DeviceRecording(RECORDING_ID.format(start) + "_" + camera,
                        "SD_DISK", "ACC_Motion" + suffix, start, start.plus(2, ChronoUnit.MINUTES), camera,
                        width, height, "15"));
            }
            Instant start = now.minus(30, ChronoUnit.MINUTES);
            recordings.add(new DeviceRecording(RECORDING_ID.format(start) + "_" + camera,
                    "SD_DISK", "ACC_Continuous" + suffix, start, null, camera, width, height, "15"));
        }
    }

    /** The IPv6 link-local address a device with this MAC address (serial) makes for itself. */
    static String linkLocalAddress(String serial) {
        int[] mac = new int[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = Integer.parseInt(serial.substring(2 * i, 2 * i + 2), 16);
        }
        return String.format(Locale.ROOT, "fe80::%x:%x:%x:%x", ((mac[0] ^ 2) << 8) | mac[1], (mac[2] << 8) | 0xff,
                0xfe00 | mac[3], (mac[4] << 8) | mac[5]);
    }

    private static void identity(DeviceStandIn device, String firmware, String architecture, String acapVersion) {
        device.firmware(firmware);
        device.params().set("Properties.System.Architecture", architecture)
                .set("Properties.EmbeddedDevelopment.Version", acapVersion);
    }

    /** The addresses a device makes from its MAC address (serial): IPv6 link-local and zeroconf IPv4. */
    static void addresses(ParameterStore params, String serial) {
        params.set("Network.eth0.IPv6.IPAddresses", linkLocalAddress(serial))
                .set("Network.ZeroConf.IPAddress", "169.254." + Integer.parseInt(serial.substring(8, 10), 16)
                        + "." + Math.max(1, Integer.parseInt(serial.substring(10, 12), 16)));
    }

    private static void network(DeviceStandIn device) {
        addresses(device.params(), device.getSerial());
        device.params().set("Network.eth0.IPAddress", DeviceStandIn.HOST)
                .set("Network.eth0.SubnetMask", "255.0.0.0")
                .set("Network.IPv6.Enabled", "yes")
                .set("Network.IPv6.DHCPv6", "auto")
                .set("Network.IPv6.AcceptRA", "yes")
                .set("Network.Resolver.ObtainFromDHCP", "yes")
                .set("Network.Resolver.NameServer1", "192.168.0.1")
                .set("Network.Resolver.NameServer2", "")
                .set("Network.DNSServer1", "")
                .set("Network.DNSServer2", "")
                .set("Properties.NetworkShare.IPV6", "yes");
    }

    private static void time(ParameterStore params) {
        params.set("Time.SyncSource", "NTP")
                .set("Time.ObtainFromDHCP", "yes")
                .set("Time.POSIXTimeZone", "GMT0")
                .set("Time.DST.Enabled", "no")
                .set("Time.NTP.Server", "")
                .set("Time.NTP.VolatileServer", "");
    }

    private static void video(DeviceStandIn device) {
        device.params().set("Properties.Image.Resolution", "1920x1080,1280x720,640x360")
                .set("Properties.Image.NbrOfViews", "1")
                .set("System.CameraOrientationSet", "yes")
                .set("ImageSource.I0.CameraTiltOrientation", "0")
                .set("ImageSource.I0.Sensor.AspectRatio", "16:9")
                .set("StreamProfile.MaxGroups", "26");
        device.videoSources(1);
        device.addStreamProfile("ACC_Low", "Camera Companion low quality stream", "videocodec=h264&resolution=640x360&fps=5");
        device.addStreamProfile("ACC_High", "Camera Companion high quality stream", "videocodec=h264&resolution=1920x1080&fps=15");
    }

    private static void audio(ParameterStore params, String enabled) {
        params.set("Properties.Audio.Audio", "yes")
                .set("Properties.Audio.Format", "g711,g726,aac,opus")
                .set("Properties.Audio.DuplexMode", "full")
                .set("AudioSource.NbrOfSources", "1")
                .set("AudioSource.A0.AudioEncoding", "g711")
                .set("AudioSource.A0.OutputGain", "0")
                .set("Audio.A0.Enabled", enabled);
    }

    /** Input port I0 and output port I1, the output with this usage. */
    private static void ioPorts(ParameterStore params, String outputUsage) {
        params.set("Input.NbrOfInputs", "1")
                .set("Output.NbrOfOutputs", "1")
                .set("IOPort.I0.Direction", "input")
                .set("IOPort.I0.Usage", "")
                .set("IOPort.I1.Direction", "output")
                .set("IOPort.I1.Usage", outputUsage);
    }

    private static void sdCard(DeviceStandIn device) {
        Map<String, Boolean> capabilities = new LinkedHashMap<>();
        capabilities.put("vfat", false);
        capabilities.put("ext4", true);
        device.disks().addDisk("SD_DISK", 31154688L, "vfat", "OK", capabilities);
    }
}
