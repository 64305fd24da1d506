package com.dortedex.lib.vapix3.action;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records video to a disk for as long as the rule is active (template
 * com.dortedex.action.unlimited.recording.storage), with its stream options (e.g.
 * "streamprofile=ACC_High&amp;camera=2"), disk and the pre- and post-trigger buffers in
 * milliseconds.
 */
public class RecordToLocalStorageUnlimitedVapixActionConfiguration extends VapixActionConfiguration {
    public static final String TEMPLATE_TOKEN = "com.dortedex.action.unlimited.recording.storage";

    public RecordToLocalStorageUnlimitedVapixActionConfiguration(String name, String streamOptions, String storageId,
                                                                 int preDurationMillis, int postDurationMillis) {
        super(name, TEMPLATE_TOKEN, parameters(streamOptions, storageId, preDurationMillis, postDurationMillis));
    }

    private static Map<String, String> parameters(String streamOptions, String storageId, int preDurationMillis,
                                                  int postDurationMillis) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("stream_options", streamOptions);
        parameters.put("storage_id", storageId);
        parameters.put("pre_duration", String.valueOf(preDurationMillis));
        parameters.put("post_duration", String.valueOf(postDurationMillis));
        return parameters;
    }
}
