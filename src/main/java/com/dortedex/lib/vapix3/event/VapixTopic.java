/*
 * Holds one node of the device's event topic tree: its local name, the namespace whose prefix
 * qualifies it, and its child topics, which EventClient builds bottom-up in its recursive walk.
 */
package com.dortedex.lib.vapix3.event;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One level of the device's event topic tree, e.g. "Storage" in the ONVIF namespace.
 */
public class VapixTopic {
    private final String name;
    private final Namespace namespace;
    private final List<VapixTopic> subTopics;

    public VapixTopic(String name, Namespace namespace, List<VapixTopic> subTopics) {
        this.name = name;
        this.namespace = namespace;
        this.subTopics = Collections.unmodifiableList(subTopics);
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public Collection<VapixTopic> getSubTopics() {
        return subTopics;
    }

    @Override
    public String toString() {
        // Nests the subtopics' own strings, e.g. tns1:Storage[tnsaxis:Status[...]]; a leaf prints
        // only prefix:name.
        return namespace.getPrefix() + ":" + name + (subTopics.isEmpty() ? "" : subTopics.toString());
    }
}
