/*
 * Updates one stream profile's resolution and frame rate on a device through the parameter client.
 * It first fetches the device's StreamProfile parameter group. It then finds the entry whose name
 * matches the default low or high profile name for the video source and multi-view status. The new
 * values are merged into that entry's current parameter string, and only that one key is written
 * back. If no entry matches, nothing is written and the returned task finishes with no work.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.streamprofiles;

import androidx.collection.ArrayMap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.streamprofile.StreamProfileParametersParser;
import com.dortedex.acc.setup.installation.streamprofiles.DefaultStreamProfiles;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StreamProfilesConfiguration {

    /**
     * Frame rates at or above this value are sent, so zero passes. A negative rate is left out of
     * the update and only logged.
     */
    private static final int MINIMUM_VALID_STREAM_PROFILE_FPS_VALUE = 0;

    /**
     * A profile's device keys differ only in suffix. The key ending in ".Name" holds the profile
     * name, and the sibling key ending in ".Parameters" holds its settings string.
     */
    private static final String PARAM_SUFFIX_NAME = ".Name";
    private static final String PARAM_SUFFIX_PARAMETERS = ".Parameters";

    private static final String STREAM_PROFILE_PARAMETER_RESOLUTION = "resolution";
    private static final String STREAM_PROFILE_PARAMETER_FPS = "fps";

    /**
     * This is the one parameter group requested from the device. The fetched map serves both the
     * name lookup and the current parameter string that the update merges into.
     */
    private static final Set<String> PARAMETERS_TO_FETCH = Collections
            .unmodifiableSet(new HashSet<String>() {
                {
                    add("StreamProfile");
                }
            });

    private final ParamClient paramClient;

    /**
     * The default constructor makes its own ParamClient. The package-private constructor below
     * accepts one from the caller.
     */
    public StreamProfilesConfiguration() {
        this(new ParamClient());
    }

    StreamProfilesConfiguration(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * The new values are built before the fetch, so a missing resolution or a negative frame rate
     * is logged even if the fetch later fails. With onSuccessTask, a failed or cancelled fetch
     * skips the continuation, and the returned task carries that failure. On success it returns
     * whenAll over zero or one write task.
     */
    public Task<Void> updateStreamingProfileAsync(final StreamProfile streamProfile, final VapixDevice device, final int videoSourceIndex, final MultiPortMultiViewStatus multiPortMultiViewStatus, final CancellationToken cancellationToken) {
        final Map<String, String> configurationParameters = buildStreamProfileConfigurationParameters(streamProfile);
        return paramClient.getParametersAsync(device, cancellationToken, PARAMETERS_TO_FETCH)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) {
                        String streamProfileParametersKey;
                        List<Task<Void>> tasks = new ArrayList<>();
                        // The profile name is mapped to a type. Only LOW selects the low default
                        // name, and every other type falls through to the high name.
                        streamProfileParametersKey = getStreamProfileParameterKey(
                                task.getResult(),
                                StreamProfile.nameToType(streamProfile.getName()),
                                videoSourceIndex,
                                multiPortMultiViewStatus
                        );

                        // When no key matched, the list stays empty and Task.whenAll on it
                        // completes at once without writing anything.
                        if (streamProfileParametersKey != null) {
                            tasks.add(updateParametersAsync(
                                    configurationParameters,
                                    task.getResult(),
                                    streamProfileParametersKey,
                                    device,
                                    cancellationToken
                            ));
                        }

                        return Task.whenAll(tasks);
                    }
                });
    }

    /**
     * Existing entries are kept, and any key also present in parameters is replaced. For example,
     * if the current string holds resolution, fps and one other setting and the new map has
     * resolution and fps, the other setting survives and the two are overwritten.
     */
    private Task<Void> updateParametersAsync(Map<String, String> parameters, Map<String, String> oldParameters, String streamProfileParameterKey, VapixDevice device, CancellationToken cancellationToken) {
        String streamProfileParameterValue = oldParameters.get(streamProfileParameterKey);
        Map<String, String> streamProfileParameters =
                StreamProfileParametersParser.splitStreamProfileParameters(streamProfileParameterValue);
        streamProfileParameters.putAll(parameters);
        String newStreamProfileParemeters =
                StreamProfileParametersParser.buildStreamProfileParameters(streamProfileParameters);
        Map<String, String> newParameters = new ArrayMap<>();
        // Only the single Parameters key of the chosen profile goes into the set request, so other
        // profiles on the device are left alone.
        newParameters.put(streamProfileParameterKey, newStreamProfileParemeters);
        return paramClient.setParametersAsync(device, cancellationToken, newParameters);
    }

    /**
     * The search returns the first key, in the map's iteration order, whose Name value equals the
     * expected default name and whose sibling Parameters key exists. It returns null when there is
     * none.
     */
    private String getStreamProfileParameterKey(Map<String, String> parameters, StreamProfileType streamProfileType, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus) {
        String streamProfileName;
        switch (streamProfileType) {
            case LOW:
                streamProfileName = DefaultStreamProfiles.getLowStreamProfileName(multiPortMultiViewStatus, videoSourceIndex);
                break;
            default:
                streamProfileName = DefaultStreamProfiles.getHighStreamProfileName(multiPortMultiViewStatus, videoSourceIndex);
        }
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey().endsWith(PARAM_SUFFIX_NAME) && streamProfileName.equals(entry.getValue())) {
                // String.replace swaps every occurrence of ".Name" in the key, so a key ending in
                // ".Name" becomes the same key ending in ".Parameters".
                String parameterKey = entry.getKey().replace(PARAM_SUFFIX_NAME, PARAM_SUFFIX_PARAMETERS);
                // A matching name with no Parameters sibling in the fetched map is skipped, and
                // the loop keeps looking.
                if (parameters.containsKey(parameterKey)) {
                    return parameterKey;
                }
            }
        }
        return null;
    }

    /**
     * Only values that pass their checks go into the map. A profile with no resolution and a
     * negative frame rate yields an empty map, and the merge then rewrites the current string
     * unchanged.
     */
    private Map<String, String> buildStreamProfileConfigurationParameters(StreamProfile streamProfile) {
        Map<String, String> parameters = new HashMap<>();

        Resolution resolution = streamProfile.getResolution();
        if (resolution != null) {
            parameters.put(STREAM_PROFILE_PARAMETER_RESOLUTION, resolution.toString());
        } else {
            AxisLog.w("Missing resolution parameter when building stream profile configuration parameters");
        }

        int frameRate = streamProfile.getFrameRate();
        if (frameRate >= MINIMUM_VALID_STREAM_PROFILE_FPS_VALUE) {
            parameters.put(STREAM_PROFILE_PARAMETER_FPS, String.valueOf(frameRate));
        } else {
            AxisLog.w("Invalid value (" + frameRate + ") for frame rate when building stream profile configuration parameters");
        }

        return parameters;
    }
}
