/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recorder's JSON API ({@code POST /axis-cgi/nvr/<area>.cgi}, see {@link JsonApi}) and what it
 * keeps:
 * <ul>
 * <li>device.cgi createDevice {mac, description}: the cameras it records;</li>
 * <li>share.cgi addNetworkShare {mac, description, quota} (for a camera it has) → {sharePath,
 * username, password}, a share with a new login; updateNetworkShare {mac, description, quota
 * [, username, password]}; listNetworkShares → {networkShares: [{mac, sharePath}]};</li>
 * <li>network.cgi getIpv4Configuration → {ipv4Address}, getIpv6Configuration → {ipv6Enabled,
 * ipv6LinkLocalAddress}, getNtpConfiguration → {ntpAddresses}, setNtpConfiguration {enabled,
 * server, obtainFromDhcp};</li>
 * <li>system.cgi getDeviceList → {devices: [{macAddress, interface}]} (the devices on its switch),
 * getCapabilities → {recordingCapacity, maxNbrOfDevices}, setDateTime {posixTimeZone, dateTime,
 * dst};</li>
 * <li>user.cgi createUser / updateUser {username, password}: administrators, who become login
 * users of the device; error 2001 for a name it has;</li>
 * <li>transfer.cgi?path=..&amp;overwrite=yes|no: the POSTed bytes stored as that file on its
 * external storage.</li>
 * </ul>
 */
public final class RecorderApi {
    static final String PATH = "/axis-cgi/nvr/";
    public static final int RECORDING_CAPACITY = 2000;
    public static final int MAX_NBR_OF_DEVICES = 8;
    static final int USER_EXISTS = 2001;
    static final int NO_SUCH_USER = 2004;
    static final int NO_SUCH_DEVICE = 3001;
    static final int NO_SUCH_SHARE = 3003;
    static final int FILE_EXISTS = 5001;
    private static final String LOGIN_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** A camera's share on the recorder. */
    public static final class Share {
        public final String mac;
        public final String description;
        public final int quota;
        public final String sharePath;
        public final String username;
        public final String password;

        Share(String mac, String description, int quota, String sharePath, String username, String password) {
            this.mac = mac;
            this.description = description;
            this.quota = quota;
            this.sharePath = sharePath;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return "Share{" + mac + ", " + sharePath + ", quota " + quota + ", user " + username + "}";
        }
    }

    private final DeviceStandIn device;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, String> switchDevices = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private List<String> ntpAddresses = new ArrayList<>(Collections.singletonList("0.0.0.0"));
    private String dateTime;
    private String posixTimeZone;

    RecorderApi(DeviceStandIn device) {
        this.device = device;
    }

    /** Serves the areas on the device. */
    void register() {
        device.addCgi(PATH + "device.cgi", true, new JsonApi(this::deviceArea));
        device.addCgi(PATH + "share.cgi", true, new JsonApi(this::shareArea));
        device.addCgi(PATH + "network.cgi", true, new JsonApi(this::networkArea));
        device.addCgi(PATH + "system.cgi", true, new JsonApi(this::systemArea));
        device.addCgi(PATH + "user.cgi", true, new JsonApi(this::userArea));
        device.addCgi(PATH + "transfer.cgi", true, this::transfer);
    }

    // ---- what tests read and set ----

    /** Puts a device on the recorder's switch (port n: interface "SWITCH&lt;n&gt;"), as getDeviceList reports. */
    public synchronized RecorderApi addSwitchDevice(String mac) {
        switchDevices.put(mac.toUpperCase(), "SWITCH" + (switchDevices.size() + 1));
        return this;
    }

    /** The cameras it records: MAC to description. */
    public synchronized Map<String, String> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized List<Share> shares() {
        return new ArrayList<>(shares.values());
    }

    public synchronized List<String> ntpAddresses() {
        return new ArrayList<>(ntpAddresses);
    }

    /** The last setDateTime's dateTime (UTC) and POSIX time zone, or nulls. */
    public synchronized String[] dateTime() {
        return new String[]{dateTime, posixTimeZone};
    }

    /** The files on its external storage: path to content. */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    // ---- the areas ----

    private synchronized JsonObject deviceArea(String method, JsonObject params, HttpRequest request) throws JsonApi.Refused {
        if (!"createDevice".equals(method)) {
            throw JsonApi.unknownMethod(method);
        }
        devices.put(JsonApi.string(params, "mac").toUpperCase(), JsonApi.string(params, "description"));
        return new JsonObject();
    }

    private synchronized JsonObject shareArea(String method, JsonObject params, HttpRequest request) throws JsonApi.Refused {
        JsonObject data = new JsonObject();
        switch (method) {
            case "addNetworkShare": {
                String mac = JsonApi.string(params, "mac").toUpperCase();
                if (!devices.containsKey(mac)) {
                    throw new JsonApi.Refused(NO_SUCH_DEVICE, "No device " + mac);
                }
                Share share = new Share(mac, JsonApi.string(params, "description"), JsonApi.integer(params, "quota"),
                        "/" + mac, "acc" + randomText(9).toLowerCase(), randomText(20));
                shares.put(mac, share);
                data.addProperty("sharePath", share.sharePath);
                data.addProperty("username", share.username);
                data.addProperty("password", share.password);
                return data;
            }
            case "updateNetworkShare": {
                String mac = JsonApi.string(params, "mac").toUpperCase();
                Share share = shares.get(mac);
                if (share == null) {
                    throw new JsonApi.Refused(NO_SUCH_SHARE, "No share for " + mac);
                }
                boolean newLogin = params.has("username");
                shares.put(mac, new Share(mac, JsonApi.string(params, "description"), JsonApi.integer(params, "quota"),
                        share.sharePath, newLogin ? JsonApi.string(params, "username") : share.username,
                        newLogin ? JsonApi.string(params, "password") : share.password));
                return data;
            }
            case "listNetworkShares": {
                JsonArray list = new JsonArray();
                for (Share share : shares.values()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("mac", share.mac);
                    item.addProperty("sharePath", share.sharePath);
                    list.add(item);
                }
                data.add("networkShares", list);
                return data;
            }
            default:
                throw JsonApi.unknownMethod(method);
        }
    }

    private synchronized JsonObject networkArea(String method, JsonObject params, HttpRequest request) throws JsonApi.Refused {
        JsonObject data = new JsonObject();
        switch (method) {
            case "getIpv4Configuration":
                // The IPv4 address is always the fixed host constant in this stub, read from no
                // network setting, whereas a device reports the address it is configured with.
                data.addProperty("ipv4Address", DeviceStandIn.HOST);
                return data;
            case "getIpv6Configuration":
                data.addProperty("ipv6Enabled", true);
                data.addProperty("ipv6LinkLocalAddress", DeviceSeed.linkLocalAddress(device.getSerial()));
                return data;
            case "getNtpConfiguration":
                JsonArray addresses = new JsonArray();
                ntpAddresses.forEach(addresses::add);
                data.add("ntpAddresses", addresses);
                return data;
            case "setNtpConfiguration":
                boolean enabled = JsonApi.bool(params, "enabled");
                String server = JsonApi.string(params, "server");
                boolean fromDhcp = JsonApi.bool(params, "obtainFromDhcp");
                // When obtainFromDhcp is true the list is simply emptied here, with no servers
                // taken from a DHCP lease, whereas a device would then use the servers that DHCP
                // hands out.
                ntpAddresses = enabled && !fromDhcp ? new ArrayList<>(Arrays.asList(server)) : new ArrayList<>();
                return data;
            default:
                throw JsonApi.unknownMethod(method);
        }
    }

    private synchronized JsonObject systemArea(String method, JsonObject params, HttpRequest request) throws JsonApi.Refused {
        JsonObject data = new JsonObject();
        switch (method) {
            case "getDeviceList":
                JsonArray list = new JsonArray();
                // Only the MACs that tests put in with addSwitchDevice are listed, numbered
                // SWITCH1, SWITCH2 and so on by order of adding, rather than whatever is actually
                // plugged into a switch.
                switchDevices.forEach((mac, networkInterface) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("macAddress", mac);
                    item.addProperty("interface", networkInterface);
                    list.add(item);
                });
                data.add("devices", list);
                return data;
            case "getCapabilities":
                // Both capabilities are fixed constants in this stub, the same whatever storage or
                // model it stands for, whereas a device reports figures that depend on its
                // hardware.
                data.addProperty("recordingCapacity", RECORDING_CAPACITY);
                data.addProperty("maxNbrOfDevices", MAX_NBR_OF_DEVICES);
                return data;
            case "setDateTime":
                posixTimeZone = JsonApi.string(params, "posixTimeZone");
                dateTime = JsonApi.string(params, "dateTime");
                // The dst value is read and then dropped, and posixTimeZone is only stored for
                // tests to read back; the clock is set from dateTime alone, whereas a device
                // applies the time zone and daylight saving rules to its local time.
                JsonApi.bool(params, "dst");
                try {
                    device.setClock(Instant.parse(dateTime));
                } catch (DateTimeParseException e) {
                    throw new JsonApi.Refused(JsonApi.INVALID_PARAMETER, "Invalid dateTime " + dateTime);
                }
                return data;
            default:
                throw JsonApi.unknownMethod(method);
        }
    }

    private synchronized JsonObject userArea(String method, JsonObject params, HttpRequest request) throws JsonApi.Refused {
        String username = JsonApi.string(params, "username");
        String password = JsonApi.string(params, "password");
        boolean exists = device.users().containsKey(username);
        switch (method) {
            case "createUser":
                if (exists) {
                    throw new JsonApi.Refused(USER_EXISTS, "User " + username + " exists");
                }
                device.addUser(username, password, "users", "admin", "operator", "viewer");
                return new JsonObject();
            case "updateUser":
                if (!exists) {
                    throw new JsonApi.Refused(NO_SUCH_USER, "No user " + username);
                }
                device.users().put(username, password);
                return new JsonObject();
            default:
                throw JsonApi.unknownMethod(method);
        }
    }

    private synchronized HttpResponse transfer(HttpRequest request) {
        String path = request.param("path");
        if (!"POST".equals(request.method) || path == null || path.isEmpty()) {
            return JsonApi.answer("transfer", null, new JsonApi.Refused(JsonApi.INVALID_PARAMETER, "POST a file to a path"));
        }
        if (files.containsKey(path) && !"yes".equals(request.param("overwrite"))) {
            return JsonApi.answer("transfer", null, new JsonApi.Refused(FILE_EXISTS, "File exists: " + path));
        }
        files.put(path, request.body);
        return JsonApi.answer("transfer", new JsonObject(), null);
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(LOGIN_CHARACTERS.charAt(random.nextInt(LOGIN_CHARACTERS.length())));
        }
        return text.toString();
    }
}
