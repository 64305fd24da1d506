/*
 * Pushes a camera-viewing configuration to a TV endpoint. sendConfiguration first turns the
 * selected cameras into one VapixDevice per physical device and creates the same randomly named
 * viewer account on each of them. Only after all of those calls succeed does it build a JSON
 * document and post it through HttpTvConfigurationManager. The JSON holds the viewer credentials
 * plus each device's local address and stream profile names. Tunnel-connected cameras are found
 * through TunnelCamerasCache in both the device step and the JSON step, and they get the tunnel
 * device's serial, address and port instead of their own.
 */
package com.dortedex.acc.configuration.tv;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.pwdgrp.PwdGrpClient;
import com.dortedex.lib.vapix3.pwdgrp.VapixUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class TvConfigurationModel {

  /**
   * Prefix of every generated viewer user name; generateUserName appends twelve hex digits to it.
   */
  private static final String VIEWER_USER_PREFIX = "tv";

  private final long siteId;
  private final String sitePassword;
  private final HttpTvConfigurationManager httpTvConfigurationManager;

  TvConfigurationModel(String tvUrl, Long siteId) {
    this.siteId = siteId;
    // Read once at construction; every device built later in sendConfiguration uses this value, so
    // a password changed afterwards is not picked up by this instance.
    this.sitePassword = new AuthPrefsHelper().getSitePassword(String.valueOf(siteId));
    this.httpTvConfigurationManager = new HttpTvConfigurationManager(tvUrl);
  }

  Task<List<String>> fetchCamerasFromTv(CancellationToken cancellationToken) {
    return httpTvConfigurationManager.fetchCamerasFromTvAsync(cancellationToken);
  }

  /**
   * The returned task faults if adding the viewer fails on any device, if the JSON comes back
   * null, or if the send fails; the token is passed to each add-user call and to the continuation.
   */
  Task<Void> sendConfiguration(final List<Camera> cameras, CancellationToken cancellationToken) {
    final Collection<VapixDevice> vapixDevices = uniqueVapixDevicesFromCameras(cameras);
    // One account is shared by all devices, so the single pair of credentials written into the
    // JSON is valid on every one of them.
    final VapixUser viewerUser = generateViewerUser();
    return addUserToVapixDevicesAsync(vapixDevices, viewerUser, cancellationToken)
        .continueWithTask(new Continuation<List<Void>, Task<Void>>() {
          @Override
          public Task<Void> then(Task<List<Void>> task) throws Exception {
            // Task.whenAllResult faults when any add-user task faults, so one unreachable device
            // stops the configuration from being sent at all.
            if (task.isFaulted()) {
              throw task.getError();
            }

            String jsonToSend = getJsonString(cameras, viewerUser);
            if (jsonToSend == null) {
              throw new IllegalStateException("Failed to create json for Companion TV configuration");
            }

            return httpTvConfigurationManager.sendConfigurationToTvAsync(jsonToSend);
          }
        }, cancellationToken);
  }

  /**
   * Collapses cameras to one VapixDevice per device id, e.g. two video sources of the camera with
   * serial S yield one entry, so the user is added only once; for equal ids the camera processed
   * last wins.
   */
  private Collection<VapixDevice> uniqueVapixDevicesFromCameras(Collection<Camera> cameras) {
    Map<String, VapixDevice> result = new HashMap<>();
    TunnelCamerasCache tunnelCamerasCache = TunnelCamerasCache.getInstance();

    for (Camera camera : cameras) {
      Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo =
              tunnelCamerasCache.getTunnelCameraInfo(camera.getSerialNumber());
      VapixDevice device = camera.toVapixDevice(sitePassword);

      String deviceId = camera.getSerialNumber();
      // Tunnel cameras are keyed and addressed by the tunnel device rather than the camera itself,
      // keeping the camera's username but using the site password.
      if (tunnelCameraInfo != null) {
        deviceId = tunnelCameraInfo.second.getSerialNumber();
        device = getTunnelVapixDevice(tunnelCameraInfo.second, camera.getUsername(), sitePassword);
      }

      result.put(deviceId, device);
    }

    return result.values();
  }

  private VapixDevice getTunnelVapixDevice(NonCameraDevice camera, String username, String password) {
    return new VapixDevice(camera.getProductAddress(), camera.getHttpPort(),
            username, password, camera.getSerialNumber());
  }

  /**
   * Starts every add-user call at once rather than one after another; the combined task completes
   * only when all of them have finished.
   */
  private Task<List<Void>> addUserToVapixDevicesAsync(Collection<VapixDevice> vapixDevices, VapixUser viewerUser, CancellationToken cancellationToken) {
    PwdGrpClient pwdGrpClient = new PwdGrpClient();
    List<Task<Void>> tasks = new ArrayList<>();

    for (VapixDevice vapixDevice : vapixDevices) {
      tasks.add(pwdGrpClient.addUserAsync(vapixDevice, cancellationToken, viewerUser));
    }

    return Task.whenAllResult(tasks);
  }

  private VapixUser generateViewerUser() {
    Set<String> groups = Collections.singleton("viewer");
    String comment = "";
    return new VapixUser(generateUserName(), generatePassword(), "users", groups, comment);
  }

  private String generateUserName() {
    // The int hash is printed as zero-padded hex to twelve places, e.g. 0x1A2B3C4D gives
    // tv00001A2B3C4D, and a negative hash prints its eight two's-complement digits padded the same
    // way; Locale.US keeps the digits ASCII.
    return String.format(Locale.US, VIEWER_USER_PREFIX + "%012X", UUID.randomUUID().hashCode());
  }

  private String generatePassword() {
    // A random UUID with its dashes removed, giving 32 hex characters.
    return UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * Returns null as soon as a matched device has no local address, which makes sendConfiguration
   * fail; cameras whose serial has no MyAxisCamera entry for this site are only logged and left
   * out of the JSON.
   */
  private String getJsonString(List<Camera> cameras, VapixUser user) {
    Map<String, List<Camera>> cameraListsForSerial = cameraListsForSerialNumbers(cameras);
    List<TvConfigurationDevice> devices = new ArrayList<>(cameraListsForSerial.size());
    List<MyAxisCamera> myAxisCameras = MyAxisCamera.getAll(String.valueOf(siteId));

    for (Map.Entry<String, List<Camera>> entry : cameraListsForSerial.entrySet()) {
      String serialNumber = entry.getKey();
      List<Camera> videoSources = entry.getValue();
      // The first camera of each group stands for the whole device when the code reads the
      // authentication method and sets the address.
      Camera defaultCamera = videoSources.get(0);

      Pair<DeviceLink, NonCameraDevice> tunnelCameraInfo =
              TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);
      boolean isTunnel = tunnelCameraInfo != null;
      if (isTunnel) {
        // This writes to the caller's Camera object, so the tunnel port and address stay on it
        // after this method returns.
        defaultCamera.setPort(tunnelCameraInfo.second.getHttpPort());
        defaultCamera.setAddress(tunnelCameraInfo.second.getProductAddress());
      }

      boolean supportsHttp = defaultCamera.getStreamAuthenticationMethod() == StreamAuthenticationMethod.HTTP;
      List<TvConfigurationDeviceVideoSource> tvConfigurationDeviceVideoSources = new ArrayList<>();

      for (Camera videoSource : videoSources) {
        tvConfigurationDeviceVideoSources.add(new TvConfigurationDeviceVideoSource(videoSource.getVideoSource(), videoSource.getName(), getStreamProfileName(videoSource, isTunnel)));
      }

      // Stays empty unless a MyAxisCamera with the same serial is found; the check after the loop
      // relies on that.
      String address = "";
      for (MyAxisCamera myAxisCamera : myAxisCameras) {
        if (myAxisCamera.getSerialNumber().equals(defaultCamera.getSerialNumber())) {
          address = myAxisCamera.getLocalAddress();
          if (address == null || address.isEmpty()) {
            AxisLog.w("Failed Companion TV configuration, no local address for " + myAxisCamera.getSerialNumber());
            return null;
          }
          devices.add(new TvConfigurationDevice(serialNumber, address, myAxisCamera.getLocalPort(), tvConfigurationDeviceVideoSources, isTunnel, supportsHttp));
          AxisLog.d("Device configured for Companion TV: " + myAxisCamera.getSerialNumber() + ", video sources: " + tvConfigurationDeviceVideoSources.size() + ", address: " + myAxisCamera.getLocalAddress());
          break;
        }
      }

      if (address.isEmpty()) {
        AxisLog.d("Failed to find matching serial number, will not create TVConfiguration for device: " + defaultCamera.getSerialNumber());
      }
    }

    TvConfiguration config = new TvConfiguration(user.getName(), user.getPassword(), devices);
    return new Gson().toJson(config);
  }

  /**
   * Groups cameras by serial number, keeping input order inside each group; with a HashMap the
   * order of devices in the output JSON is not defined.
   */
  private Map<String, List<Camera>> cameraListsForSerialNumbers(List<Camera> cameras) {
    Map<String, List<Camera>> map = new HashMap<>();
    for (Camera camera : cameras) {
      String serial = camera.getSerialNumber();
      List<Camera> cameraList = map.get(serial);

      if (cameraList == null) {
        cameraList = new ArrayList<>();
        map.put(serial, cameraList);
      }

      cameraList.add(camera);
    }
    return map;
  }

  /**
   * Non-tunnel cameras use the name of the stored HIGH profile, while tunnel cameras always get
   * ACC_High; a null name falls back to ACC_Low.
   */
  private String getStreamProfileName(Camera videoSource, boolean isTunnel) {
    String streamProfileName;
    if (!isTunnel) {
      StreamProfileDatabaseReader streamProfileDatabaseReader = new StreamProfileDatabaseReader();
      streamProfileName = streamProfileDatabaseReader.fetchStreamProfile(videoSource.getSerialNumber(), videoSource.getVideoSource(), StreamProfileType.HIGH).getName();
    } else {
      streamProfileName = "ACC_High";
    }

    if (streamProfileName == null) {
      streamProfileName = "ACC_Low";
    }

    return streamProfileName;
  }
}
