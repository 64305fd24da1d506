package com.dortedex.lib.vapix3.event;

/**
 * An event as an action rule refers to it: a topic expression and a message content filter,
 * either of which may be null.
 */
public class VapixEventDescription {
    private final String topicFilter;
    private final String contentFilter;

    public VapixEventDescription(String topicFilter, String contentFilter) {
        this.topicFilter = topicFilter;
        this.contentFilter = contentFilter;
    }

    public String getTopicFilter() {
        return topicFilter;
    }

    public String getContentFilter() {
        return contentFilter;
    }

    @Override
    public String toString() {
        return "VapixEventDescription{" + topicFilter + ", " + contentFilter + "}";
    }
}
