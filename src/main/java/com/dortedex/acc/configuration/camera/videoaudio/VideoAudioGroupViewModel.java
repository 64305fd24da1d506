/*
 * Drives the title and audio-section visibility of the camera's video/audio settings group from
 * the audio status in the camera row. The constructor starts in the no-audio state, with audio
 * hidden and the video-only title. Each camera cursor from loader 1 recomputes both fields through
 * updateFields, so the two observables always change together.
 */
package com.dortedex.acc.configuration.camera.videoaudio;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.device.audio.AudioStatus;

public class VideoAudioGroupViewModel implements CursorLoaderListener.CursorListener {

    private static final int VIDEO_AUDIO_TITLE = R.string.camera_configuration_group_video_and_audio;
    private static final int VIDEO_TITLE = R.string.camera_configuration_group_video;
    private final Context context;

    public ObservableInt audioVisibility = new ObservableInt();
    public ObservableField<String> title = new ObservableField<>();

    public VideoAudioGroupViewModel(Context context) {
        this.context = context;
        audioVisibility.set(View.GONE);
        updateFields(false);
    }

    @Override
    public void updateCursor(int loaderId, Cursor cursor) {
        // Loader 1 delivers the camera row
        if (loaderId == 1 && cursor != null && !cursor.isClosed()) {
            // An empty cursor leaves the previous visibility and title untouched.
            if (cursor.moveToFirst()) {
                // The stored integer is turned back into AudioStatus. Audio counts as supported
                // for every status except UNKNOWN and UNSUPPORTED, so ENABLED and DISABLED both
                // show the audio section.
                AudioStatus configuredAudioStatus = AudioStatus.valueOf(cursor.getInt(cursor.getColumnIndex("audio_status")));
                boolean hasAudioSupport = configuredAudioStatus != AudioStatus.UNKNOWN && configuredAudioStatus != AudioStatus.UNSUPPORTED;
                updateFields(hasAudioSupport);
            }
        }
    }

    /**
     * True gives VISIBLE with the video-and-audio title; false gives GONE with the video-only
     * title.
     */
    private void updateFields(boolean hasAudioSupport){
        audioVisibility.set(hasAudioSupport ? View.VISIBLE : View.GONE);
        int groupTitle = hasAudioSupport ? VIDEO_AUDIO_TITLE : VIDEO_TITLE;
        title.set(this.context.getString(groupTitle));
    }

}
