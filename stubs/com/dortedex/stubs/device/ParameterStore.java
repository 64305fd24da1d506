/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's parameters, named without the {@code root.} prefix (e.g.
 * {@code Properties.System.SerialNumber}). Names are matched without regard to letter case, as
 * the device does, and keep the spelling they were first set with.
 */
public final class ParameterStore {
    private final Map<String, String> values = new LinkedHashMap<>();

    /** Sets a parameter, adding it when missing. */
    public synchronized ParameterStore set(String name, String value) {
        String key = key(strip(name));
        values.put(key != null ? key : strip(name), value);
        return this;
    }

    /** The value, or null when the parameter does not exist. */
    public synchronized String get(String name) {
        String key = key(strip(name));
        return key == null ? null : values.get(key);
    }

    /** Whether the parameter exists. */
    public synchronized boolean has(String name) {
        return key(strip(name)) != null;
    }

    /**
     * Sets every parameter when all of them exist, as param.cgi update does; returns the first
     * one that does not exist (nothing is changed then), or null.
     */
    public synchronized String update(Map<String, String> changes) {
        for (String name : changes.keySet()) {
            if (!has(name)) {
                return name;
            }
        }
        changes.forEach(this::set);
        return null;
    }

    /** Removes the parameter or the whole group with that name. */
    public synchronized void remove(String name) {
        String group = strip(name);
        values.keySet().removeIf(key -> key.equalsIgnoreCase(group)
                || key.regionMatches(true, 0, group + ".", 0, group.length() + 1));
    }

    /** A copy of all parameters, in the order they were added. */
    public synchronized Map<String, String> all() {
        return new LinkedHashMap<>(values);
    }

    /**
     * The {@code root.Name=Value} lines of param.cgi?action=list for a comma-separated list of
     * groups or parameters (null or empty: everything). A group segment may be {@code *}, e.g.
     * {@code Image.*.Enabled}. A group that matches nothing gives the device's error line.
     */
    public synchronized List<String> list(String groups) {
        List<String> lines = new ArrayList<>();
        if (groups == null || groups.isEmpty()) {
            values.forEach((name, value) -> lines.add("root." + name + "=" + value));
            return lines;
        }
        for (String group : groups.split(",")) {
            String[] pattern = strip(group.trim()).split("\\.");
            int before = lines.size();
            values.forEach((name, value) -> {
                if (matches(pattern, name.split("\\."))) {
                    lines.add("root." + name + "=" + value);
                }
            });
            if (lines.size() == before) {
                lines.add("# Error: Error -1 getting param in group '" + group.trim() + "'");
            }
        }
        return lines;
    }

    /** The lowest n for which {@code <group>.<prefix><n>} has no parameters, e.g. S2 in StreamProfile. */
    public synchronized int freeIndex(String group, String prefix) {
        for (int n = 0; ; n++) {
            String name = group + "." + prefix + n;
            if (values.keySet().stream().noneMatch(key -> key.regionMatches(true, 0, name + ".", 0, name.length() + 1))) {
                return n;
            }
        }
    }

    private static boolean matches(String[] pattern, String[] name) {
        if (pattern.length > name.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equalsIgnoreCase(name[i])) {
                return false;
            }
        }
        return true;
    }

    private String key(String name) {
        for (String key : values.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    private static String strip(String name) {
        return name.regionMatches(true, 0, "root.", 0, 5) ? name.substring(5) : name;
    }
}
