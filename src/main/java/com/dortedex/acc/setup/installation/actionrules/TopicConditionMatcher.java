/*
 * Walks a topic tree to check whether a chain of topics exists, consuming one chain entry per tree
 * level. The varargs entry point copies the chain into a mutable list. The private recursive
 * overload then removes the first entry, finds the first matching topic at the current level with
 * findTopic, and recurses into that topic's sub-topics with the rest of the chain.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.lib.vapix3.event.Namespace;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class TopicConditionMatcher {

    /**
     * One step of a chain; a topic matches only when both its name and its namespace are equal to
     * these.
     */
    static class TopicData {
        Namespace nameSpace;
        String name;
        TopicData(Namespace nameSpace, String name) {
            this.nameSpace = nameSpace;
            this.name = name;
        }
    }

    private TopicConditionMatcher() {
        // Utility class does not need instantiating
    }

    static boolean isEventSupported(Collection<VapixTopic> vapixTopics,
                                           TopicData... topicData) {
        // The list is copied into an ArrayList because Arrays.asList has a fixed size and
        // remove(0) would throw. The copy also leaves the caller's array untouched.
        List<TopicData> topics = new ArrayList<>(Arrays.asList(topicData));
        return isEventSupported(vapixTopics, topics);
    }

    /**
     * Returns the first match or null. Only that first match is followed, so a later sibling with
     * the same name and namespace is never searched.
     */
    private static VapixTopic findTopic(Collection<VapixTopic> vapixTopics, TopicData topicData) {
        for (VapixTopic vapixTopic : vapixTopics) {
            if (isTopicMatch(vapixTopic, topicData)) {
                return vapixTopic;
            }
        }
        return null;
    }

    private static boolean isEventSupported(Collection<VapixTopic> vapixTopics,
                                            List<TopicData> topics) {
        // An exhausted chain means every step matched. It also means a call with no TopicData
        // returns true for any tree.
        if (topics.isEmpty()) {
            return true;
        }
        TopicData topicData = topics.remove(0);
        VapixTopic vapixTopic = findTopic(vapixTopics, topicData);
        if (vapixTopic == null) {
            return false;
        }
        return isEventSupported(vapixTopic.getSubTopics(), topics);
    }

    private static boolean isTopicMatch(VapixTopic vapixTopic, TopicData topicData) {
        // Both comparisons use equals, so names are matched case-sensitively.
        return vapixTopic.getName().equals(topicData.name)
                && vapixTopic.getNamespace().equals(topicData.nameSpace);
    }

}
