/*
 * Builds the action configuration for one recording rule from the device's action templates. It
 * collects the template tokens and forms the stream options string. When the device offers the
 * unlimited recording template, it returns an unlimited local-storage recording configuration,
 * passing the configuration name, storage id and buffer times through unchanged. Any other set of
 * templates, including an empty one, throws ActionRulesInstallationException.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.action.RecordToLocalStorageUnlimitedVapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionTemplate;

import java.util.ArrayList;
import java.util.Collection;

class RecordingActionConfigurationFactory {
    /**
     * Parts of the stream options query string: the profile parameter and the camera parameter
     * that is appended for multiple port devices.
     */
    private static final String STREAM_PROFILE_NAME = "streamprofile=";
    private static final String STREAM_PROFILE_OPTIONS_CAMERA = "&camera=";

    private RecordingActionConfigurationFactory() {
    }

    static VapixActionConfiguration createRecordingActionConfiguration(DeviceInstallationInstruction deviceInstallationInstruction,
                                                                       MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                                       String actionConfigurationName,
                                                                       Collection<VapixActionTemplate> vapixActionTemplates,
                                                                       String streamProfileName,
                                                                       String storageId,
                                                                       int videoSourceIndex,
                                                                       int preBufferTime,
                                                                       int postBufferTime) throws ActionRulesInstallationException {

        Collection<String> tokens = getTemplateTokens(vapixActionTemplates);
        String streamOptions = getStreamOptions(deviceInstallationInstruction, multiPortMultiViewStatus, streamProfileName, videoSourceIndex);

        final String unlimitedActionTokenUrn = "com.dortedex.action.unlimited.recording.storage";
        // This is the only recording action the installation supports; any other templates the
        // device lists are ignored.
        if (tokens.contains(unlimitedActionTokenUrn)) {
            return new RecordToLocalStorageUnlimitedVapixActionConfiguration(actionConfigurationName, streamOptions, storageId, preBufferTime, postBufferTime);
        }

        // Thrown synchronously; a caller running this inside a Bolts continuation sees it as a
        // faulted task.
        throw (new ActionRulesInstallationException("Device does not support any record actions that the installation supports!"));
    }


    /**
     * Example with profile name P: single port gives streamprofile=P for every index, and multiple
     * port with index 1 gives streamprofile=P&camera=2, since camera numbers start at 1 while
     * indices start at 0.
     */
    private static String getStreamOptions(DeviceInstallationInstruction deviceInstallationInstruction,
                                           MultiPortMultiViewStatus multiPortMultiViewStatus,
                                           String streamProfileName,
                                           int videoSourceIndex) {
        String streamProfile = STREAM_PROFILE_NAME + streamProfileName;
        if (multiPortMultiViewStatus.isMultiplePort()) {
            streamProfile += STREAM_PROFILE_OPTIONS_CAMERA + (videoSourceIndex + 1);
        }
        return streamProfile;
    }

    private static Collection<String> getTemplateTokens(Collection<VapixActionTemplate> vapixActionTemplates) {
        // Tokens are kept in template order, and duplicates are kept, which does not affect the
        // contains check.
        Collection<String> templateTokens = new ArrayList<>();
        for (VapixActionTemplate template : vapixActionTemplates) {
            templateTokens.add(template.getTemplateToken());
        }
        return templateTokens;
    }
}
