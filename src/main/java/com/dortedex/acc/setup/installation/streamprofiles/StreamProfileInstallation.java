/*
 * Adds any missing default low and high quality stream profiles to a device. One request fetches
 * the device's StreamProfile group together with the aspect ratio and resolution parameters. Then,
 * for each video source in the instruction, each default profile is looked up by name; if it is
 * absent, a resolution is picked and the profile is queued. The queued profiles are created one
 * after another through the parameter client, and any failure ends the task with a
 * StreamProfileInstallationException wrapping the cause.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.resolution.AspectRatioParser;
import com.dortedex.acc.device.resolution.ResolutionFilter;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.device.streamprofile.StreamProfileParametersParser;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationVideoSource;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StreamProfileInstallation {

  /**
   * Used both to read the device parameters and to add new profiles.
   */
  private ParamClient paramClient;

  public StreamProfileInstallation() {
    this(new ParamClient());
  }

  public StreamProfileInstallation(ParamClient paramClient) {
    this.paramClient = paramClient;
  }

  /**
   * The steps run in order: fetch, compute, create. onSuccess and onSuccessTask skip the later
   * steps once one fails, and an exception thrown while computing faults the task, so nothing is
   * created if any source lacks a usable resolution.
   */
  public Task<Void> installStreamProfilesAsync(
      final DeviceInstallationInstruction instruction,
      final DeviceInstallationData deviceInstallationData, final CancellationToken token) {
    final VapixDevice vapixDevice = instruction.toVapixDevice();
    return this.getStreamProfileParametersAsync(vapixDevice, token)
        .onSuccess(
            new Continuation<Map<String, String>, List<InstallationStreamProfile>>() {
              @Override
              public List<InstallationStreamProfile> then(
                  Task<Map<String, String>> task)
                  throws StreamProfileInstallationException {
                // The multi-port and multi-view status from the installation data decides the
                // profile names for every source.
                return getMissingStreamProfiles(instruction,
                    deviceInstallationData.getMultiPortMultiViewStatus(),
                    task.getResult());
              }
            })
        .onSuccessTask(
            new Continuation<List<InstallationStreamProfile>, Task<Void>>() {
              @Override
              public Task<Void> then(
                  Task<List<InstallationStreamProfile>> task) {
                return createStreamProfilesAsync(vapixDevice, task.getResult(), token);
              }
            })
        .continueWith(
            new TranslateErrorContinuation<StreamProfileInstallationException>(
                StreamProfileInstallationException.class) {
              @Override
              protected StreamProfileInstallationException createException(
                  Exception e) {
                // A fault from any of the three steps reaches this point and is rebuilt with the
                // original exception as its cause.
                return new StreamProfileInstallationException(
                    "Failed to add stream profiles", e);
              }
            }
        );
  }

  private Task<Map<String, String>> getStreamProfileParametersAsync(VapixDevice vapixDevice, CancellationToken cancellationToken) {
    return paramClient.getParametersAsync(vapixDevice, cancellationToken, getParametersToFetch());
  }


  /**
   * For each source, low is checked before high, and both use the same parsed resolutions and
   * aspect ratio. Example: a source whose low profile exists but whose high profile does not adds
   * only the high one.
   */
  private List<InstallationStreamProfile> getMissingStreamProfiles(DeviceInstallationInstruction instruction,
                                                                   MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                                   Map<String, String> streamProfileParameters) throws StreamProfileInstallationException {
    List<InstallationStreamProfile> missingStreamProfiles = new ArrayList<>();

    for (InstallationVideoSource videoSource : instruction.getVideoSources().values()) {
      // Maps each parsed resolution to the exact string the device reported, so the profile is
      // built from the device's own spelling.
      Map<Resolution, String> resolutions = ResolutionParser.parseResolutions(streamProfileParameters, videoSource.getIndex());
      // Only the usable subset goes to the pickers; the full map is still needed to look up the
      // chosen resolution's string.
      Set<Resolution> usableResolutions = ResolutionFilter.filterUsableResolutions(resolutions.keySet());
      AspectRatio aspectRatio = AspectRatioParser.parseAspectRatio(streamProfileParameters, videoSource.getIndex());

      addLowStreamProfileIfNotExist(instruction, multiPortMultiViewStatus, streamProfileParameters, missingStreamProfiles, videoSource, resolutions, usableResolutions, aspectRatio);
      addHighStreamProfileIfNotExist(instruction, multiPortMultiViewStatus, streamProfileParameters, missingStreamProfiles, videoSource, resolutions, usableResolutions, aspectRatio);
    }

    return missingStreamProfiles;
  }

  private void addLowStreamProfileIfNotExist(
      DeviceInstallationInstruction instruction,
      MultiPortMultiViewStatus multiPortMultiViewStatus,
      Map<String, String> streamProfileParameters,
      List<InstallationStreamProfile> missingStreamProfiles,
      InstallationVideoSource videoSource,
      Map<Resolution, String> resolutions,
      Set<Resolution> usableReolutions,
      AspectRatio aspectRatio) throws StreamProfileInstallationException {
    // An existing profile with this name is left as it is, whatever its settings.
    String lowStreamProfileName = DefaultStreamProfiles.getLowStreamProfileName(multiPortMultiViewStatus, videoSource.getIndex());
    if (streamProfileExists(lowStreamProfileName, streamProfileParameters)) {
      AxisLog.i("Not creating low quality video stream profile for " + instruction + ", video source " + videoSource + " - it already exists.");
    } else {
      Resolution lowStreamResolution = DefaultStreamProfiles.getLowStreamProfileResolution(aspectRatio, usableReolutions);
      // null means no resolution qualified for the low profile; the throw aborts the whole
      // computation.
      if (lowStreamResolution == null) {
        throw new StreamProfileInstallationException("Low stream profile could not be created for device " + instruction);
      }

      String lowStreamResolutionString = resolutions.get(lowStreamResolution);
      InstallationStreamProfile streamProfileToAdd = DefaultStreamProfiles.getLowStreamProfile(multiPortMultiViewStatus, videoSource.getIndex(), lowStreamResolutionString);
      missingStreamProfiles.add(streamProfileToAdd);
    }
  }

  private void addHighStreamProfileIfNotExist(
      DeviceInstallationInstruction instruction,
      MultiPortMultiViewStatus multiPortMultiViewStatus,
      Map<String, String> streamProfileParameters,
      List<InstallationStreamProfile> missingStreamProfiles,
      InstallationVideoSource videoSource,
      Map<Resolution, String> resolutions,
      Set<Resolution> usableReolutions,
      AspectRatio aspectRatio) throws StreamProfileInstallationException {
    String highStreamProfileName = DefaultStreamProfiles.getHighStreamProfileName(multiPortMultiViewStatus, videoSource.getIndex());
    if (streamProfileExists(highStreamProfileName, streamProfileParameters)) {
      AxisLog.i("Not creating high quality video stream profile for " + instruction + ", video source " + videoSource + " - it already exists.");
    } else {
      // This picker returns null for an empty usable set; with a non-empty set it falls back to
      // any usable resolution rather than giving up.
      Resolution highStreamResolution = DefaultStreamProfiles.getHighStreamProfileResolution(aspectRatio, usableReolutions);
      if (highStreamResolution == null) {
        throw new StreamProfileInstallationException("High stream profile could not be created for device " + instruction);
      }

      String highStreamResolutionString = resolutions.get(highStreamResolution);
      InstallationStreamProfile streamProfileToAdd = DefaultStreamProfiles.getHighStreamProfile(multiPortMultiViewStatus, videoSource.getIndex(), highStreamResolutionString);
      missingStreamProfiles.add(streamProfileToAdd);
    }
  }

  private boolean streamProfileExists(String streamProfileName, Map<String, String> streamProfileParameters) {
    int streamProfileId = getStreamProfileId(streamProfileName, streamProfileParameters);
    return (streamProfileId != -1);
  }

  /**
   * Scans the indexed keys StreamProfile.S0.Name, S1 and so on until a name equals profileName or
   * a key is missing. Example: with S0 named "a", S1 named "b" and no S2, "b" gives 1 and "c"
   * gives -1 once S2 is found missing. The scan stops at the first missing index, and profileName
   * must not be null.
   */
  private int getStreamProfileId(String profileName, Map<String, String> streamProfileParameters) {
    int streamProfileId = 0;
    while (true) {
      // Locale.US keeps the digits ASCII whatever the default locale is.
      String streamProfileParameterString = String.format(Locale.US, "StreamProfile.S%d.Name", streamProfileId);
      String name = streamProfileParameters.get(streamProfileParameterString);

      if (profileName.equals(name)) {
        return streamProfileId;
      }

      if (name == null) {
        return -1;
      }

      streamProfileId++;
    }
  }

  private Task<Void> createStreamProfilesAsync(final VapixDevice vapixDevice, List<InstallationStreamProfile> streamProfilesToAdd, final CancellationToken token) {
    // An empty list returns this completed task directly.
    Task<Void> currentTask = Task.forResult(null);

    // Chain the add tasks so the profiles are created one at a time
    for (final InstallationStreamProfile streamProfile : streamProfilesToAdd) {
      // Each add waits for the previous one to succeed; a failure skips the rest, and profiles
      // already added are not removed here.
      currentTask = currentTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
        @Override
        public Task<Void> then(Task<Void> task) throws Exception {
          return createStreamProfileAsync(vapixDevice, streamProfile, token);
        }
      });
    }

    return currentTask;
  }

  private Task<Void> createStreamProfileAsync(VapixDevice vapixDevice, InstallationStreamProfile streamProfile, CancellationToken token) {
    AxisLog.i("Creating stream profile for " + vapixDevice + ": " + streamProfile);

    Map<String, String> streamProfileParams = createCreateStreamProfileParams(streamProfile);

    // Adds to the "streamprofile" group using the "StreamProfile" template; the returned string is
    // only logged as the new ID.
    return paramClient.addParametersAsync(vapixDevice, token, "streamprofile", "StreamProfile", streamProfileParams)
        .onSuccess(new Continuation<String, Void>() {
          @Override
          public Void then(
              Task<String> task)
              throws Exception {
            AxisLog.d(
                "Stream profile created with ID " + task
                    .getResult()
            );
            return null;
          }
        });
  }

  private Map<String, String> createCreateStreamProfileParams(InstallationStreamProfile installationStreamProfile) {
    Map<String, String> streamProfileParams = new HashMap<>();
    // These keys use the bare "S" prefix with no index, unlike the indexed keys read in
    // getStreamProfileId.
    streamProfileParams.put("StreamProfile.S.Name", installationStreamProfile.getName());
    streamProfileParams.put("StreamProfile.S.Description", installationStreamProfile.getDescription());
    // StreamProfileParametersParser folds the profile's parameter map into this single value.
    streamProfileParams.put("StreamProfile.S.Parameters", StreamProfileParametersParser.buildStreamProfileParameters(installationStreamProfile.getParameters()));
    return streamProfileParams;
  }

  private static Set<String> getParametersToFetch() {
    // The whole StreamProfile group is fetched so that getStreamProfileId can see every existing
    // profile name.
    Set<String> parametersToFetch = new HashSet<>();
    parametersToFetch.add("StreamProfile");
    parametersToFetch.addAll(AspectRatioParser.ASPECT_RATIO_PARAMETERS);
    parametersToFetch.addAll(ResolutionParser.RESOLUTION_PARAMETERS);
    return parametersToFetch;
  }
}
