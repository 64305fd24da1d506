/*
 * Holds the wizard's choices for one device: which of its video sources are selected, which have
 * snapshots, which storages were added and an optional tilt override. From these it derives which
 * storage each video source records to. That source-to-storage map is a lazy cache keyed by video
 * source index. Every call that changes the selection or the storages clears it, and the next read
 * rebuilds it through StorageInfoPrioritizer. UiVideoSource pairs an instance with one source to
 * answer per-source questions, and Parcelable lets the object move between Android components.
 */
package com.dortedex.acc.setup.wizard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupDeviceConfiguration implements Parcelable {
  /**
   * Fixed for the object's lifetime; supplies the serial number, the full list of video sources
   * and the fallback tilt orientation.
   */
  private final DeviceInfo device;

  /**
   * Null means no override, so getTiltOrientation falls back to the device's value.
   */
  private TiltOrientation tiltOrientation;
  private List<VideoSourceInfo> selectedVideoSources;
  /**
   * Video sources whose snapshot is known to exist, matched by VideoSourceInfo.equals and emptied
   * by clearAllSnapshots.
   */
  private List<VideoSourceInfo> hasSnapshots;
  private List<UiStorageInfo> uiStorageInfos = new ArrayList<>();

  private StorageInfoPrioritizer storageInfoPrioritizer = new StorageInfoPrioritizer();
  /**
   * Cache of video source index to chosen storage. Empty means not yet computed, so it is rebuilt
   * on the next read; a build that yields no entries is therefore repeated on every read.
   */
  private Map<Integer, UiStorageInfo> storageInfoDistribution = new HashMap<>();

  public static final Creator<SetupDeviceConfiguration> CREATOR = new Creator<SetupDeviceConfiguration>() {

    @Override
    public SetupDeviceConfiguration createFromParcel(Parcel source) {
      return new SetupDeviceConfiguration(source);
    }

    @Override
    public SetupDeviceConfiguration[] newArray(int size) {
      return new SetupDeviceConfiguration[size];
    }
  };

  /**
   * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
   * corrupts every later field. writeToParcel writes the resolved tilt, so a restored object
   * always carries an explicit override.
   */
  public SetupDeviceConfiguration(Parcel source) {
    device = source.readParcelable(DeviceInfo.class.getClassLoader());
    tiltOrientation = TiltOrientation.valueOf(source.readString());
    selectedVideoSources = source.readArrayList(VideoSourceInfo.class.getClassLoader());
    hasSnapshots = source.readArrayList(VideoSourceInfo.class.getClassLoader());
    uiStorageInfos = new ArrayList<>(source.readArrayList(UiStorageInfo.class.getClassLoader()));

    // The map arrives as a count followed by that many index/storage pairs.
    int storageInfoDistributionSize = source.readInt();
    for (int i = 0; i < storageInfoDistributionSize; i++) {
      int k = source.readInt();
      UiStorageInfo v = source.readParcelable(UiStorageInfo.class.getClassLoader());
      storageInfoDistribution.put(k, v);
    }

  }

  /**
   * Starts with nothing selected, no snapshots, no storages and no tilt override.
   */
  public SetupDeviceConfiguration(DeviceInfo device) {
    this.device = device;
    this.selectedVideoSources = new ArrayList<>();
    this.hasSnapshots = new ArrayList<>();
  }

  public DeviceInfo getDeviceInfo() {
    return device;
  }

  public TiltOrientation getTiltOrientation() {
    return tiltOrientation == null ? device.getTiltOrientation() : tiltOrientation;
  }

  public void setTiltOrientation(TiltOrientation tiltOrientation) {
    this.tiltOrientation = tiltOrientation;
  }

  public List<VideoSourceInfo> getSelectedVideoSources() {
    return selectedVideoSources;
  }

  /**
   * The list is kept sorted by ascending index, so the SD card spreading visits sources in index
   * order. There is no duplicate check: selecting an already selected source adds a second entry.
   */
  public void selectVideoSource(VideoSourceInfo videoSource) {
    selectedVideoSources.add(videoSource);
    selectedVideoSources = sortListByVideoSourceIndex(selectedVideoSources);
    storageInfoDistribution.clear();
  }

  /**
   * Removes only the first entry equal by name, index and enabled flag. The cache is cleared so
   * storages are reassigned.
   */
  public void deselectVideoSource(VideoSourceInfo videoSource) {
    selectedVideoSources.remove(videoSource);
    storageInfoDistribution.clear();
  }

  public void deselectAllVideoSources() {
    selectedVideoSources.clear();
    storageInfoDistribution.clear();
  }

  public boolean isVideoSourceSelected(VideoSourceInfo videoSource) {
    return selectedVideoSources.contains(videoSource);
  }

  /**
   * If name does not exist, only serial number will be returned.
   * @param videoSource
   * @return name with serial number prefix
   */
  public String getVideoSourceName(VideoSourceInfo videoSource) {
    String name = videoSource.getName();

    // Example: serial S1 with sources Front and Back gives "S1 - Front". A device with only one
    // video source, or a source with an empty name, gives just "S1".
    if ("".equals(name) || device.getVideoSourceInfos().size() == 1) {
      return device.getSerialNumber();
    }

    return device.getSerialNumber() + " - " + name;
  }

  public void setSnapshotExistsFor(VideoSourceInfo videoSource) {
    hasSnapshots.add(videoSource);
  }

  public boolean doesSnapshotExistsFor(VideoSourceInfo videoSource) {
    return hasSnapshots.contains(videoSource);
  }

  /**
   * Appends without deduplication and drops the cached distribution, since a new storage can
   * change which storage wins.
   */
  public void addStorageInfo(UiStorageInfo uiStorageInfo) {
    AxisLog.d("Add storage: " + uiStorageInfo + " for device: " + device);
    uiStorageInfos.add(uiStorageInfo);
    storageInfoDistribution.clear();
  }

  /**
   * Returns the live cached map, not a copy, so callers see and can alter the cache.
   */
  public Map<Integer, UiStorageInfo> getVideoSourceStorageDistribution() {
    if (storageInfoDistribution.isEmpty()) {
      distributeStorageInfosForVideoSources();
    }

    return storageInfoDistribution;
  }

  /**
   * Returns null when the distribution has no entry for the source's index. In the multi-SD-card
   * case, sources that are not selected have no entry.
   */
  public UiStorageInfo getStorageInfoFromVideoSourceStorageDistribution(VideoSourceInfo videoSource) {
    return getVideoSourceStorageDistribution().get(videoSource.getIndex());
  }

  /**
   * For each snapshot source, builds its serial_index id through UiVideoSource and resolves the
   * snapshot file for that id. Picasso is then asked to drop its cached image for that file, so
   * the next load reads the file rather than a stale bitmap. The list is cleared only after every
   * invalidation.
   */
  public void clearAllSnapshots() {
    for(VideoSourceInfo vsi : hasSnapshots) {
      UiVideoSource videoSource = new UiVideoSource(this, vsi);
      String videoSourceId = videoSource.getVideoSourceId();
      Picasso.with(AccApplication.getContext()).invalidate(
              new File(new SnapshotFileHandler(AccApplication.getContext()).getAbsolutePathToSnapshot(videoSourceId)));
    }

    hasSnapshots.clear();
  }

  public List<UiStorageInfo> getUiStorageInfos() {
    return uiStorageInfos;
  }

  /**
   * The priority is that of the best storage in the list: SD card, then NVR, then none. An empty
   * list yields NO_STORAGE, and then every video source maps to a missing-storage entry.
   */
  private void distributeStorageInfosForVideoSources() {
    StorageInfoPrioritizer.StoragePriority priority = storageInfoPrioritizer.getStorageTypePriority(uiStorageInfos);

    // Multi SD card devices get their SD cards spread over the selected video sources.
    if (priority == StorageInfoPrioritizer.StoragePriority.SDCARD_STORAGE && device.isMultiSdCardDevice()) {
      distributeSdCardsForVideoSources();
      return;
    }

    // Every video source of the device, selected or not, is mapped to the preferred storage of the
    // whole list. For example, with one NVR and no SD card, all sources map to that NVR.
    for (VideoSourceInfo videoSource : device.getVideoSourceInfos()) {
      UiStorageInfo preferredUiStorageInfo = storageInfoPrioritizer.getPreferredStorage(uiStorageInfos);
      storageInfoDistribution.put(videoSource.getIndex(), preferredUiStorageInfo);
    }
  }

  /**
   * Gives each selected source, in ascending index order, the SD card that currently reports the
   * most free spots, and counts that assignment against the card. Only selected sources get
   * entries.
   */
  private void distributeSdCardsForVideoSources() {
    storageInfoDistribution.clear();
    List<VideoSourcesStorageDistribution> videoSourceStorageDistribution = getVideoSourceStorageDistributions();
    for (VideoSourceInfo videoSource : selectedVideoSources) {
      UiStorageInfo bestUiStorageInfo = getMostGenerousSdCardUiStorageInfo(videoSourceStorageDistribution);
      storageInfoDistribution.put(videoSource.getIndex(), bestUiStorageInfo);
      AxisLog.i("Storage " + bestUiStorageInfo + " distributed for video source: " + videoSource);
    }

  }

  /**
   * Starts from a missing-storage placeholder built with 0 and moves to an entry only when its
   * free spot count is strictly larger. Ties therefore keep the earlier card in uiStorageInfos
   * order, and when no card reports more than the placeholder, the missing storage is returned.
   */
  private UiStorageInfo getMostGenerousSdCardUiStorageInfo(List<VideoSourcesStorageDistribution> videoSourceStorageDistribution) {
    VideoSourcesStorageDistribution bestVideoSourcesStorageDistribution = new VideoSourcesStorageDistribution(UiStorageInfo.createMissingStorageInfo(), 0);

    for (VideoSourcesStorageDistribution vssd : videoSourceStorageDistribution) {
      if (vssd.getFreeVideoSourceSpots() > bestVideoSourcesStorageDistribution.getFreeVideoSourceSpots()) {
        bestVideoSourcesStorageDistribution = vssd;
      }
    }

    // Records the assignment on the chosen entry; when the placeholder won, the call lands on that
    // throwaway object.
    bestVideoSourcesStorageDistribution.decrementVideoSourcesLeftToAdd();

    return bestVideoSourcesStorageDistribution.getUiStorageInfo();
  }

  /**
   * Builds fresh counters on each distribution pass, so earlier passes never use up capacity.
   * Missing storages (null info) and non-SD storages such as NVR are skipped.
   */
  private List<VideoSourcesStorageDistribution> getVideoSourceStorageDistributions() {
    List<VideoSourcesStorageDistribution> videoSourceStorageDistributions = new ArrayList<>();

    for (UiStorageInfo uiStorageInfo : uiStorageInfos) {
      InstallationStorageInfo storageInfo = uiStorageInfo.getInstallationStorageInfo();
      if (storageInfo != null && storageInfo.getStorageType() == StorageType.SD_CARD) {
        videoSourceStorageDistributions.add(new VideoSourcesStorageDistribution(uiStorageInfo, 2)); // 2 is the max number of video sources an SD card can be assigned to
      }
    }

    return videoSourceStorageDistributions;
  }

  /**
   * Sorts in place and returns the same list instance; Integer.signum only reduces the difference
   * to -1, 0 or 1.
   */
  private List<VideoSourceInfo> sortListByVideoSourceIndex(List<VideoSourceInfo> list) {
    Collections.sort(list, new Comparator<VideoSourceInfo>() {

      @Override
      public int compare(VideoSourceInfo lhs, VideoSourceInfo rhs) {
        return Integer.signum(lhs.getIndex() - rhs.getIndex());
      }
    });

    return list;
  }

  @Override
  public String toString() {
    return "SetupDeviceConfiguration{" +
        "device=" + device +
        ", tiltOrientation=" + tiltOrientation +
        ", selectedVideoSources=" + selectedVideoSources +
        ", hasSnapshots=" + hasSnapshots +
        ", uiStorageInfos=" + uiStorageInfos +
        ", storageInfoDistribution=" + storageInfoDistribution +
        '}';
  }

  /**
   * Every field takes part, including the raw tilt override and the distribution cache, so two
   * configurations with the same choices differ if only one has built its distribution. The
   * prioritizer is left out.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SetupDeviceConfiguration that = (SetupDeviceConfiguration) o;

    //noinspection SimplifiableIfStatement
    if (device != null ? !device.equals(that.device) : that.device != null) return false;
    if (tiltOrientation != that.tiltOrientation) return false;
    if (selectedVideoSources != null ? !selectedVideoSources.equals(that.selectedVideoSources)
        : that.selectedVideoSources != null) {
      return false;
    }
    if (hasSnapshots != null ? !hasSnapshots.equals(that.hasSnapshots)
        : that.hasSnapshots != null) {
      return false;
    }
    if (uiStorageInfos != null ? !uiStorageInfos.equals(that.uiStorageInfos)
        : that.uiStorageInfos != null) {
      return false;
    }
    return !(storageInfoDistribution != null ?
        !storageInfoDistribution.equals(that.storageInfoDistribution)
        : that.storageInfoDistribution != null);

  }

  /**
   * Uses the same fields as equals, so the hash changes whenever the selection, snapshots,
   * storages or cache change.
   */
  @Override public int hashCode() {
    int result = device != null ? device.hashCode() : 0;
    result = 31 * result + (tiltOrientation != null ? tiltOrientation.hashCode() : 0);
    result = 31 * result + (selectedVideoSources != null ? selectedVideoSources.hashCode() : 0);
    result = 31 * result + (hasSnapshots != null ? hasSnapshots.hashCode() : 0);
    result = 31 * result + (uiStorageInfos != null ? uiStorageInfos.hashCode() : 0);
    result = 31 * result + (storageInfoDistribution != null ? storageInfoDistribution.hashCode() : 0);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the resolved tilt (override or device default) as its enum name, then the distribution
   * as a count followed by key/value pairs. This matches the read order of the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(device, flags);
    dest.writeString(getTiltOrientation().name());
    dest.writeList(selectedVideoSources);
    dest.writeList(hasSnapshots);
    dest.writeList(new ArrayList<>(uiStorageInfos));
    dest.writeInt(storageInfoDistribution.size());
    for(Map.Entry<Integer, UiStorageInfo> e : storageInfoDistribution.entrySet()){
      dest.writeInt(e.getKey());
      dest.writeParcelable(e.getValue(), flags);
    }
  }
}
