package com.dortedex.lib.vapix3.event;

/**
 * Builds topic expressions (concrete topic paths) such as
 * "tns1:Storage/tnsaxis:Status/Available".
 */
public final class TopicFilter {
    private static final String LEVEL_SEPARATOR = "/";

    private TopicFilter() {
    }

    /**
     * Joins levels into one path.
     */
    public static String combine(String... levels) {
        StringBuilder path = new StringBuilder();
        for (String level : levels) {
            path.append(path.length() == 0 ? "" : LEVEL_SEPARATOR).append(level);
        }
        return path.toString();
    }

    public static String createOnvif(String topic) {
        return Namespace.ONVIF.getPrefix() + ":" + topic;
    }

    public static String createAxis(String topic) {
        return Namespace.AXIS.getPrefix() + ":" + topic;
    }

    /**
     * A level written without a prefix; it stays in the namespace of the level above.
     */
    public static String create(String topic) {
        return topic;
    }
}
