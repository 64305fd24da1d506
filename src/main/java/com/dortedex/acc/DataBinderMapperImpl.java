/*
 * Resolves data-binding classes for this module's layouts and answers the reverse lookups the
 * binding runtime asks for. getDataBinder turns a layout resource id into a small local constant
 * through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the inflated root view's tag names the
 * same layout and constructs the matching binding class. getLayoutId maps such a tag string back
 * to its resource id, and convertBrIdToString maps a binding variable id to its name, each through
 * a static table in a nested holder class. collectDependencies returns the mappers of the
 * libraries whose layouts this mapper does not handle.
 */
package com.dortedex.acc;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.databinding.ActivityInstallationRemovedBindingImpl;
import com.dortedex.acc.databinding.ActivityLicensesBindingImpl;
import com.dortedex.acc.databinding.ActivitySiteConfigurationBindingImpl;
import com.dortedex.acc.databinding.ActivityVideoBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationGroupNameBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationSliderBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationSpinnerBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationToggleBindingImpl;
import com.dortedex.acc.databinding.FragmentCameraConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentCameraNameConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentCameraVideoQualityConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl;
import com.dortedex.acc.databinding.FragmentSiteNameConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentWhatsNewItemBindingImpl;
import com.dortedex.acc.databinding.SpinnerRowBindingImpl;
import com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants run from 1 to 18 with no gaps. 0 is left unused because
   * SparseIntArray.get returns 0 for an absent key, and getDataBinder treats 0 as a layout this
   * mapper does not own.
   */
  private static final int LAYOUT_ACTIVITYINSTALLATIONREMOVED = 1;

  private static final int LAYOUT_ACTIVITYLICENSES = 2;

  private static final int LAYOUT_ACTIVITYSITECONFIGURATION = 3;

  private static final int LAYOUT_ACTIVITYVIDEO = 4;

  private static final int LAYOUT_CAMERACONFIGURATIONGROUPNAME = 5;

  private static final int LAYOUT_CAMERACONFIGURATIONGROUPRECORDING = 6;

  private static final int LAYOUT_CAMERACONFIGURATIONGROUPVIDEOANDAUDIO = 7;

  private static final int LAYOUT_CAMERACONFIGURATIONSLIDER = 8;

  private static final int LAYOUT_CAMERACONFIGURATIONSPINNER = 9;

  private static final int LAYOUT_CAMERACONFIGURATIONTOGGLE = 10;

  private static final int LAYOUT_FRAGMENTCAMERACONFIGURATION = 11;

  private static final int LAYOUT_FRAGMENTCAMERANAMECONFIGURATION = 12;

  private static final int LAYOUT_FRAGMENTCAMERAVIDEOQUALITYCONFIGURATION = 13;

  private static final int LAYOUT_FRAGMENTDOORSTATIONCALL = 14;

  private static final int LAYOUT_FRAGMENTSITENAMECONFIGURATION = 15;

  private static final int LAYOUT_FRAGMENTWHATSNEWITEM = 16;

  private static final int LAYOUT_SPINNERROW = 17;

  private static final int LAYOUT_TWOBOTTOMBUTTONS = 18;

  /**
   * Keys are R.layout resource ids and values are the local constants above; the initial capacity
   * of 18 matches the number of entries, so filling it needs no resizing.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Each layout appears once here, once as a tag literal in getDataBinder and once in
    // InnerLayoutIdLookup; adding a layout means updating all three with the same name.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_installation_removed, LAYOUT_ACTIVITYINSTALLATIONREMOVED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_licenses, LAYOUT_ACTIVITYLICENSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_site_configuration, LAYOUT_ACTIVITYSITECONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_configuration_group_name, LAYOUT_CAMERACONFIGURATIONGROUPNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_configuration_group_recording, LAYOUT_CAMERACONFIGURATIONGROUPRECORDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_configuration_group_video_and_audio, LAYOUT_CAMERACONFIGURATIONGROUPVIDEOANDAUDIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_configuration_slider, LAYOUT_CAMERACONFIGURATIONSLIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_configuration_spinner, LAYOUT_CAMERACONFIGURATIONSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_configuration_toggle, LAYOUT_CAMERACONFIGURATIONTOGGLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_camera_configuration, LAYOUT_FRAGMENTCAMERACONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_camera_name_configuration, LAYOUT_FRAGMENTCAMERANAMECONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_camera_video_quality_configuration, LAYOUT_FRAGMENTCAMERAVIDEOQUALITYCONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_door_station_call, LAYOUT_FRAGMENTDOORSTATIONCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_site_name_configuration, LAYOUT_FRAGMENTSITENAMECONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_whats_new_item, LAYOUT_FRAGMENTWHATSNEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spinner_row, LAYOUT_SPINNERROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.two_bottom_buttons, LAYOUT_TWOBOTTOMBUTTONS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example R.layout.activity_video gives 4 and selects the activity_video case, while a
    // resource id not in the table gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts outside the table go straight to the final null, which tells the caller this mapper
    // has no binding for them.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A data-bound root view is expected to carry its layout tag; without one the layout cannot
      // be checked, so this fails at once instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case compares the tag with a literal of the form layout/<name>_0 for its own layout.
      // Calling equals on the literal lets any tag object, String or not, be compared without a
      // cast.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYINSTALLATIONREMOVED: {
          if ("layout/activity_installation_removed_0".equals(tag)) {
            return new ActivityInstallationRemovedBindingImpl(component, view);
          }
          // A tag for a different layout, such as layout/activity_video_0 arriving with the
          // activity_licenses id, is rejected here with the received tag in the message.
          throw new IllegalArgumentException("The tag for activity_installation_removed is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLICENSES: {
          if ("layout/activity_licenses_0".equals(tag)) {
            return new ActivityLicensesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_licenses is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSITECONFIGURATION: {
          if ("layout/activity_site_configuration_0".equals(tag)) {
            return new ActivitySiteConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_site_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEO: {
          if ("layout/activity_video_0".equals(tag)) {
            return new ActivityVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        // The camera configuration cases follow the same pattern, and each binding class receives
        // the component and the single root view.
        case  LAYOUT_CAMERACONFIGURATIONGROUPNAME: {
          if ("layout/camera_configuration_group_name_0".equals(tag)) {
            return new CameraConfigurationGroupNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_group_name is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONGROUPRECORDING: {
          if ("layout/camera_configuration_group_recording_0".equals(tag)) {
            return new CameraConfigurationGroupRecordingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_group_recording is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONGROUPVIDEOANDAUDIO: {
          if ("layout/camera_configuration_group_video_and_audio_0".equals(tag)) {
            return new CameraConfigurationGroupVideoAndAudioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_group_video_and_audio is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONSLIDER: {
          if ("layout/camera_configuration_slider_0".equals(tag)) {
            return new CameraConfigurationSliderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_slider is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONSPINNER: {
          if ("layout/camera_configuration_spinner_0".equals(tag)) {
            return new CameraConfigurationSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_spinner is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONTOGGLE: {
          if ("layout/camera_configuration_toggle_0".equals(tag)) {
            return new CameraConfigurationToggleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_toggle is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERACONFIGURATION: {
          if ("layout/fragment_camera_configuration_0".equals(tag)) {
            return new FragmentCameraConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERANAMECONFIGURATION: {
          if ("layout/fragment_camera_name_configuration_0".equals(tag)) {
            return new FragmentCameraNameConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_name_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERAVIDEOQUALITYCONFIGURATION: {
          if ("layout/fragment_camera_video_quality_configuration_0".equals(tag)) {
            return new FragmentCameraVideoQualityConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_video_quality_configuration is invalid. Received: " + tag);
        }
        // Each case is scoped by its braces and either returns or throws, so no case falls through
        // into the next.
        case  LAYOUT_FRAGMENTDOORSTATIONCALL: {
          if ("layout/fragment_door_station_call_0".equals(tag)) {
            return new FragmentDoorStationCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_door_station_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSITENAMECONFIGURATION: {
          if ("layout/fragment_site_name_configuration_0".equals(tag)) {
            return new FragmentSiteNameConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_site_name_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWHATSNEWITEM: {
          if ("layout/fragment_whats_new_item_0".equals(tag)) {
            return new FragmentWhatsNewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_whats_new_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SPINNERROW: {
          if ("layout/spinner_row_0".equals(tag)) {
            return new SpinnerRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spinner_row is invalid. Received: " + tag);
        }
        // The switch has no default, and none is needed because every value above zero that the
        // lookup can return, 1 through 18, has a case.
        case  LAYOUT_TWOBOTTOMBUTTONS: {
          if ("layout/two_bottom_buttons_0".equals(tag)) {
            return new TwoBottomButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for two_bottom_buttons is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table.
    return null;
  }

  /**
   * Overload for a layout inflated into several root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array has no first view to inspect, so null is returned at once.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a layout in the table only the first view's tag is checked; no case here builds a
    // binding from an array of views, so the method ends in null either way.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value used for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Touching InnerLayoutIdLookup here loads its table the first time, since a nested class is
    // initialized on first use. For example layout/spinner_row_0 yields R.layout.spinner_row, and
    // a tag not in the map yields 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so an id outside 0 to 46 gives null, while
    // 15 gives name.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 4 matches the four mappers added: the androidx base adapters mapper and one each
    // from the media, multiview and ptz library packages.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.media.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.multiview.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.ptz.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps binding variable ids to their names. Ids run from 0 to 46 without gaps, and the names are
   * in ASCII order, with _all, whose underscore sorts before lowercase letters, at 0.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 47 equals the number of entries below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(47);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "callDuration");
      sKeys.put(2, "callViewModel");
      sKeys.put(3, "callerName");
      sKeys.put(4, "cameraNameClickListener");
      sKeys.put(5, "closeClickListener");
      sKeys.put(6, "feature");
      sKeys.put(7, "iconAlphaValue");
      sKeys.put(8, "initialPtzModeState");
      sKeys.put(9, "jumpButtonsVisibility");
      sKeys.put(10, "jumpToNextButtonColor");
      sKeys.put(11, "jumpToNextButtonEnabled");
      sKeys.put(12, "jumpToPreviousButtonColor");
      sKeys.put(13, "jumpToPreviousButtonEnabled");
      sKeys.put(14, "loadingIndicationVisible");
      sKeys.put(15, "name");
      sKeys.put(16, "noVideoViewClickable");
      sKeys.put(17, "ongoingCallDurationString");
      sKeys.put(18, "placeholderVisible");
      sKeys.put(19, "playButtonColor");
      sKeys.put(20, "playButtonIcon");
      sKeys.put(21, "playButtonTitle");
      sKeys.put(22, "playButtonVisibility");
      sKeys.put(23, "playPauseButtonEnabled");
      sKeys.put(24, "presetsViewModel");
      sKeys.put(25, "ptzViewVisible");
      sKeys.put(26, "resolutionModel");
      sKeys.put(27, "siteName");
      sKeys.put(28, "siteNameClickListener");
      sKeys.put(29, "siteNameConfigurationClickable");
      sKeys.put(30, "sliderModel");
      sKeys.put(31, "snapshot");
      sKeys.put(32, "snapshotVisible");
      sKeys.put(33, "statusText");
      sKeys.put(34, "switchViewModel");
      sKeys.put(35, "textFieldViewModel");
      sKeys.put(36, "twoBottomButtonsViewModel");
      sKeys.put(37, "videoActivityViewModel");
      sKeys.put(38, "videoAudioGroupViewModel");
      sKeys.put(39, "videoProgressVisible");
      sKeys.put(40, "videoQualityClickListener");
      sKeys.put(41, "videoQualityItemViewModel");
      sKeys.put(42, "videoViewControllerViewVisible");
      sKeys.put(43, "videoViewVisible");
      sKeys.put(44, "viewEnabled");
      sKeys.put(45, "viewModel");
      sKeys.put(46, "waitingForDoorUnlockResponse");
    }
  }

  /**
   * Inverse of the tag checks in getDataBinder: each key is exactly the tag string one case
   * compares against, and each value is the resource id whose local constant selects that case.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The 18 entries fit without resizing, since a capacity of 18 rounds up to 32 buckets with a
     * resize threshold of 24.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      // Keys use the same layout/<name>_0 form, so a tag passed to getLayoutId must match one
      // exactly, including case and suffix.
      sKeys.put("layout/activity_installation_removed_0", R.layout.activity_installation_removed);
      sKeys.put("layout/activity_licenses_0", R.layout.activity_licenses);
      sKeys.put("layout/activity_site_configuration_0", R.layout.activity_site_configuration);
      sKeys.put("layout/activity_video_0", R.layout.activity_video);
      sKeys.put("layout/camera_configuration_group_name_0", R.layout.camera_configuration_group_name);
      sKeys.put("layout/camera_configuration_group_recording_0", R.layout.camera_configuration_group_recording);
      sKeys.put("layout/camera_configuration_group_video_and_audio_0", R.layout.camera_configuration_group_video_and_audio);
      sKeys.put("layout/camera_configuration_slider_0", R.layout.camera_configuration_slider);
      sKeys.put("layout/camera_configuration_spinner_0", R.layout.camera_configuration_spinner);
      sKeys.put("layout/camera_configuration_toggle_0", R.layout.camera_configuration_toggle);
      sKeys.put("layout/fragment_camera_configuration_0", R.layout.fragment_camera_configuration);
      sKeys.put("layout/fragment_camera_name_configuration_0", R.layout.fragment_camera_name_configuration);
      sKeys.put("layout/fragment_camera_video_quality_configuration_0", R.layout.fragment_camera_video_quality_configuration);
      sKeys.put("layout/fragment_door_station_call_0", R.layout.fragment_door_station_call);
      sKeys.put("layout/fragment_site_name_configuration_0", R.layout.fragment_site_name_configuration);
      sKeys.put("layout/fragment_whats_new_item_0", R.layout.fragment_whats_new_item);
      sKeys.put("layout/spinner_row_0", R.layout.spinner_row);
      sKeys.put("layout/two_bottom_buttons_0", R.layout.two_bottom_buttons);
    }
  }
}
