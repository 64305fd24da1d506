package com.dortedex.lib.vapix3.event;

/**
 * Builds message content filters (ONVIF item filters) on an event's simple items, e.g.
 * boolean(//SimpleItem[@Name="active" and @Value="1"]).
 */
public final class MessageContent {
    public enum MessageContentOperator {
        AND("and");

        private final String keyword;

        MessageContentOperator(String keyword) {
            this.keyword = keyword;
        }
    }

    private MessageContent() {
    }

    public static String create(String key, String value) {
        return "boolean(//SimpleItem[@Name=\"" + key + "\" and @Value=\"" + value + "\"])";
    }

    public static String combine(String first, MessageContentOperator operator, String second) {
        return first + " " + operator.keyword + " " + second;
    }
}
