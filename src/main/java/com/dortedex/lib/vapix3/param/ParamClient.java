package com.dortedex.lib.vapix3.param;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixTextAnswer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Reads, changes and adds device parameters (/axis-cgi/param.cgi).
 * <p>
 * A name asked for is a parameter ("Brand.ProdNbr"), a group ("StreamProfile", giving every
 * parameter under it) or a pattern where a "*" stands for one level ("IOPort.*.Usage"). Names
 * are matched without regard to letter case, and each returned key is written the way the caller
 * asked for it, with the device's spelling only for the levels the caller did not name:
 * "properties.system.serialnumber" gives the key "properties.system.serialnumber",
 * "IOPort.*.Usage" gives "IOPort.I0.Usage", "StreamProfile" gives "StreamProfile.S0.Name".
 * A parameter the device does not have is left out of the result.
 */
public class ParamClient {
    private static final String PATH = "/axis-cgi/param.cgi";
    private static final String ROOT_PREFIX = "root.";
    private static final String WILDCARD = "*";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    public Task<Map<String, String>> getParametersAsync(VapixDevice device, CancellationToken cancellationToken,
                                                        String... names) {
        return getParametersAsync(device, cancellationToken, Arrays.asList(names));
    }

    /**
     * One param.cgi list request for all names; a pattern is asked for as the group above its
     * first "*" and filtered here.
     */
    public Task<Map<String, String>> getParametersAsync(final VapixDevice device,
                                                        final CancellationToken cancellationToken,
                                                        final Collection<String> names) {
        return Task.callInBackground(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                if (names.isEmpty()) {
                    return new HashMap<>();
                }
                String answer = httpClient.getText(device, PATH + "?action=list&group=" + groupsOf(names),
                        cancellationToken);
                return parseList(answer, names, device);
            }
        }, cancellationToken);
    }

    /**
     * Writes the parameters in one param.cgi update request; the device answers "OK".
     */
    public Task<Void> setParametersAsync(final VapixDevice device, final CancellationToken cancellationToken,
                                         final Map<String, String> parameters) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (parameters.isEmpty()) {
                    return null;
                }
                String answer = httpClient.getText(device, PATH + "?action=update" + query(parameters),
                        cancellationToken);
                VapixTextAnswer.requireOk(answer, device, "Parameter update");
                return null;
            }
        }, cancellationToken);
    }

    /**
     * Adds a new instance of a parameter group from the device's template, e.g. template
     * "streamprofile", group "StreamProfile" and "StreamProfile.S.Name"=... The device answers
     * "&lt;new group&gt; OK", e.g. "S2 OK"; the result is the new group, "S2".
     */
    public Task<String> addParametersAsync(final VapixDevice device, final CancellationToken cancellationToken,
                                           final String template, final String group,
                                           final Map<String, String> parameters) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String answer = httpClient.getText(device, PATH + "?action=add&template="
                        + VapixHttpClient.encode(template) + "&group=" + VapixHttpClient.encode(group)
                        + query(parameters), cancellationToken).trim();
                String[] words = answer.split("\\s+");
                if (words.length != 2 || !"OK".equalsIgnoreCase(words[1])) {
                    throw new InvalidServerResponseVapixException("Adding to " + group + " failed on " + device
                            + ": " + answer);
                }
                return words[0];
            }
        }, cancellationToken);
    }

    private static String query(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            query.append('&').append(VapixHttpClient.encode(parameter.getKey()))
                    .append('=').append(VapixHttpClient.encode(parameter.getValue()));
        }
        return query.toString();
    }

    /**
     * The comma-separated groups to list: each name up to its first "*" level, once each.
     */
    static String groupsOf(Collection<String> names) {
        Set<String> groups = new LinkedHashSet<>();
        Set<String> seen = new HashSet<>();
        for (String name : names) {
            String group = name;
            int wildcard = ("." + name + ".").indexOf("." + WILDCARD + ".");
            if (wildcard >= 0) {
                group = wildcard == 0 ? "" : name.substring(0, wildcard - 1);
            }
            if (group.isEmpty()) {
                throw new IllegalArgumentException("Parameter pattern without a group: " + name);
            }
            if (seen.add(group.toLowerCase(Locale.US))) {
                groups.add(VapixHttpClient.encode(group));
            }
        }
        StringBuilder joined = new StringBuilder();
        for (String group : groups) {
            joined.append(joined.length() == 0 ? "" : ",").append(group);
        }
        return joined.toString();
    }

    /**
     * Reads "root.Group.Name=value" lines; lines starting with "#" are the device's notes about
     * groups it does not have.
     */
    static Map<String, String> parseList(String answer, Collection<String> names, VapixDevice device)
            throws InvalidServerResponseVapixException {
        Map<String, String> parameters = new HashMap<>();
        for (String line : answer.split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int separator = line.indexOf('=');
            if (separator <= 0) {
                throw new InvalidServerResponseVapixException("Unreadable parameter line from " + device + ": " + line);
            }
            String key = line.substring(0, separator).trim();
            if (key.regionMatches(true, 0, ROOT_PREFIX, 0, ROOT_PREFIX.length())) {
                key = key.substring(ROOT_PREFIX.length());
            }
            String value = line.substring(separator + 1);
            for (String name : names) {
                String askedKey = match(name, key);
                if (askedKey != null) {
                    parameters.put(askedKey, value);
                }
            }
        }
        return parameters;
    }

    /**
     * The key in the caller's spelling when the device's key is the asked parameter, lies under
     * the asked group or fits the asked pattern; null otherwise.
     */
    private static String match(String name, String key) {
        String[] nameLevels = name.split("\\.", -1);
        String[] keyLevels = key.split("\\.", -1);
        if (keyLevels.length < nameLevels.length) {
            return null;
        }
        StringBuilder askedKey = new StringBuilder();
        for (int i = 0; i < keyLevels.length; i++) {
            String level;
            if (i >= nameLevels.length) {
                level = keyLevels[i];
            } else if (WILDCARD.equals(nameLevels[i])) {
                level = keyLevels[i];
            } else if (nameLevels[i].equalsIgnoreCase(keyLevels[i])) {
                level = nameLevels[i];
            } else {
                return null;
            }
            askedKey.append(i == 0 ? "" : ".").append(level);
        }
        return askedKey.toString();
    }
}
