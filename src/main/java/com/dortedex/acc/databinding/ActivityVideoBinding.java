/*
 * Gives typed, non-null access to the seventeen views of the activity_video layout, including the
 * PtzView, TimelineView, VideoView and ProgressWheel types, and holds one bindable
 * VideoActivityViewModel. The protected constructor receives the views once they are found in the
 * inflated hierarchy, the abstract setter leaves storing and rebinding to the implementing
 * subclass, and the static factories all resolve through ViewDataBinding with the activity_video
 * layout id.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.video.VideoActivityViewModel;
import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.timeline.TimelineView;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class ActivityVideoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomToolArea;

  /**
   * Held as a plain View, like exportBottomToolbar, so code that needs a narrower type must cast
   * it.
   */
  @NonNull
  public final View bottomToolbar;

  @NonNull
  public final View exportBottomToolbar;

  @NonNull
  public final LinearLayout fragmentCameraControlContainer;

  @NonNull
  public final PtzView ptzView;

  @NonNull
  public final RelativeLayout videoControllerContainer;

  @NonNull
  public final ImageView videoControllerJumpToNextButton;

  @NonNull
  public final ImageView videoControllerJumpToPreviousButton;

  @NonNull
  public final ImageView videoControllerPlayButton;

  @NonNull
  public final ImageButton videoInformationImageButton;

  @NonNull
  public final TextView videoInformationTextView;

  @NonNull
  public final LinearLayout videoInformationView;

  @NonNull
  public final RelativeLayout videoNoVideoView;

  @NonNull
  public final ProgressWheel videoProgressWheel;

  @NonNull
  public final ImageView videoSnapshot;

  @NonNull
  public final TimelineView videoTimeline;

  @NonNull
  public final VideoView videoView;

  /**
   * Written by the implementing setter and read back by getVideoActivityViewModel; null until a
   * view model is set.
   */
  @Bindable
  protected VideoActivityViewModel mVideoActivityViewModel;

  /**
   * Takes the views in the same order as the fields; several share a type, so swapping two
   * arguments of the same type would still compile, and the caller's order must match exactly.
   */
  protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomToolArea, View bottomToolbar, View exportBottomToolbar,
      LinearLayout fragmentCameraControlContainer, PtzView ptzView,
      RelativeLayout videoControllerContainer, ImageView videoControllerJumpToNextButton,
      ImageView videoControllerJumpToPreviousButton, ImageView videoControllerPlayButton,
      ImageButton videoInformationImageButton, TextView videoInformationTextView,
      LinearLayout videoInformationView, RelativeLayout videoNoVideoView,
      ProgressWheel videoProgressWheel, ImageView videoSnapshot, TimelineView videoTimeline,
      VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomToolArea = bottomToolArea;
    this.bottomToolbar = bottomToolbar;
    this.exportBottomToolbar = exportBottomToolbar;
    this.fragmentCameraControlContainer = fragmentCameraControlContainer;
    this.ptzView = ptzView;
    this.videoControllerContainer = videoControllerContainer;
    this.videoControllerJumpToNextButton = videoControllerJumpToNextButton;
    this.videoControllerJumpToPreviousButton = videoControllerJumpToPreviousButton;
    this.videoControllerPlayButton = videoControllerPlayButton;
    this.videoInformationImageButton = videoInformationImageButton;
    this.videoInformationTextView = videoInformationTextView;
    this.videoInformationView = videoInformationView;
    this.videoNoVideoView = videoNoVideoView;
    this.videoProgressWheel = videoProgressWheel;
    this.videoSnapshot = videoSnapshot;
    this.videoTimeline = videoTimeline;
    this.videoView = videoView;
  }

  /**
   * Abstract, so whatever storing, observer registration or rebinding happens on a new model is
   * decided by the subclass; null is accepted per the annotation.
   */
  public abstract void setVideoActivityViewModel(@Nullable VideoActivityViewModel videoActivityViewModel);

  /**
   * Returns the stored model, or null if none has been set.
   */
  @Nullable
  public VideoActivityViewModel getVideoActivityViewModel() {
    return mVideoActivityViewModel;
  }

  /**
   * Delegates with DataBindingUtil's default component; when attachToRoot is false, root only
   * supplies layout parameters.
   */
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and unattached, so the caller adds the root view to a hierarchy or
   * sets it as content.
   */
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, null, false, component);
  }

  /**
   * Builds the binding over a view tree already inflated from activity_video, with the default
   * component.
   */
  public static ActivityVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the base class result to this type; the layout id ties the lookup to activity_video.
   */
  @Deprecated
  public static ActivityVideoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityVideoBinding)bind(component, view, R.layout.activity_video);
  }
}
