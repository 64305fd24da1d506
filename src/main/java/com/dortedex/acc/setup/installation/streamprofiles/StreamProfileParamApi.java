/*
 * Final holder of the parameter names and values for stream profile installation; only
 * StreamProfile is public, and the rest is package-level.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

public final class StreamProfileParamApi {
    public static final String PARAM_STREAM_PROFILE = "StreamProfile";

    /**
     * Format pattern whose %d takes an integer index, so 2 gives StreamProfile.S2.Name.
     */
    static final String PARAM_STREAM_PROFILE_SD_NAME = "StreamProfile.S%d.Name";
    static final String PARAM_STREAM_PROFILE_S_DESCRIPTION = "StreamProfile.S.Description";
    static final String PARAM_STREAM_PROFILE_S_NAME = "StreamProfile.S.Name";
    static final String PARAM_STREAM_PROFILE_S_PARAMETERS = "StreamProfile.S.Parameters";
    static final String PARAM_VALUE_STREAM_PROFILE = "StreamProfile";

    static final String PARAM_VALUE_TEMPLATE_STREAM_PROFILE = "streamprofile";
}
