/*
 * Fills a resolution spinner from camera parameters and selects the resolution stored in the
 * current stream profile, then sends the user's later choices to the sender. Two loaders feed
 * updateCursor. The camera parameter cursor builds the sorted list of display names and a
 * name-to-Resolution lookup. The stream profile cursor supplies the current resolution and row id.
 * Only once both have arrived does updateSpinner seed the sender and set the selection without
 * firing the listener. A later selection writes the resolution name, height and width for that row
 * through setResolution.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableField;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationSender;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.resolution.ResolutionFilter;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ResolutionViewModel extends BaseObservable
        implements CursorLoaderListener.CursorListener {

    public final ObservableField<String> title = new ObservableField<>();
    /**
     * Holds its own list, filled through clear and addAll when parameters arrive; resolutionNames
     * is a separate list with the same names in the same order, which lets spinner positions be
     * looked up in it.
     */
    public final ObservableField<ArrayAdapter> spinnerAdapter = new ObservableField<>();

    private final SpinnerListener spinnerListener = new SpinnerListener();
    private final VideoQualityConfigurationSender videoQualityConfigurationSender;
    private final DeviceParamDatabaseReader paramDatabaseReader;
    private final int videoSourceIndex;
    private StreamProfileDb streamProfile;
    /**
     * _ID of the stream profile row; it is 0 until that cursor arrives and is used as the target
     * row for setResolution.
     */
    private long streamProfileBaseId;
    List<String> resolutionNames = new ArrayList<>();
    private final AppCompatSpinner spinner;
    /**
     * Maps a display name to its Resolution, used by the listener to get width and height for the
     * chosen name; null until the parameter cursor is handled.
     */
    private Map<String, Resolution> displayNamesToResolutions;

    /**
     * Notifies a single bindable property only, unlike the notifyChange used by the other view
     * models.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object object) {
            // Generated binding property id
            notifyPropertyChanged(44);
        }
    };

    public ResolutionViewModel(final Context context,
            final VideoQualityConfigurationSender videoQualityConfigurationSender,
            final int videoSourceIndex, final AppCompatSpinner spinner) {
        paramDatabaseReader = new DeviceParamDatabaseReader(
                context.getContentResolver());
        this.videoQualityConfigurationSender = videoQualityConfigurationSender;
        this.videoQualityConfigurationSender.addObserver(modelObserver);

        this.videoSourceIndex = videoSourceIndex;

        title.set(context.getString(R.string.camera_configuration_resolution_title));
        spinnerAdapter.set(new ArrayAdapter<>(context, R.layout.spinner_row,
                R.id.row_text, resolutionNames));

        this.spinner = spinner;
    }

    public void cleanup() {
        videoQualityConfigurationSender.deleteObserver(modelObserver);
    }

    @Override
    public void updateCursor(int loaderId, Cursor data) {
        switch (loaderId) {
            case 5: // camera parameter loader
                if (data != null && !data.isClosed()) {
                    AxisLog.d("CAMERA_PARAMETER_LOADER");

                    final Map<Resolution, String> allResolutions =
                            ResolutionParser.parseResolutions(
                                    paramDatabaseReader.paramCursorToMap(data), videoSourceIndex);

                    // If two resolutions share a display name, this map keeps only one of them,
                    // and which one depends on the source map's iteration order.
                    displayNamesToResolutions = reverseMap(allResolutions);

                    final Set<Resolution> filteredHighResolutions =
                            ResolutionFilter.filterHighResolutions(
                                    allResolutions.keySet());
                    // Names are ordered by pixel area, largest first, but only for the resolutions
                    // kept by the filter; the lookup map above still covers all of them.
                    resolutionNames = getResolutionDisplayNames(allResolutions,
                            sortResolutions(filteredHighResolutions));

                    // The adapter was built with the original list object, so the new names reach
                    // it here rather than through the reassignment above.
                    spinnerAdapter.get().clear();
                    spinnerAdapter.get().addAll(resolutionNames);
                    spinnerAdapter.get().notifyDataSetChanged();

                    // The stream profile may already have arrived, in which case this call
                    // performs the selection now.
                    updateSpinner();
                }
                break;
            case 4: // stream profile loader
                if (data != null && !data.isClosed() && data.getCount() > 0) {
                    AxisLog.d("STREAMING_PROFILE_LOADER");
                    data.moveToFirst();
                    streamProfileBaseId =
                            data.getLong(data.getColumnIndex(BaseColumns._ID));
                    streamProfile = (new StreamProfileDatabaseReader()).cursorToStreamProfileDb(data);

                    updateSpinner();
                }
                break;
            default:
                AxisLog.d("Ignoring loaderId: " + loaderId);
                break;
        }
    }

    /**
     * Get resolution names with correct order.
     * @param allResolutions All resolution and their string names.
     * @param sortedResolutions The resolutions sorted in order of size.
     * @return Resolution names in correct order of size.
     */
    private List<String> getResolutionDisplayNames(
            final Map<Resolution, String> allResolutions,
            final List<Resolution> sortedResolutions) {
        final List<String> sortedDisplayNames = new ArrayList<>();
        for (final Resolution resolution : sortedResolutions) {
            sortedDisplayNames.add(allResolutions.get(resolution));
        }
        return sortedDisplayNames;
    }

    private List<Resolution> sortResolutions(
            final Set<Resolution> resolutions) {
        final List<Resolution> sortedResolutions = new ArrayList<>(resolutions);

        // Reversing the ascending area comparison puts the largest first: 1920x1080 (2073600
        // pixels) sorts before 1280x720 (921600 pixels).
        Collections.sort(sortedResolutions, Collections.reverseOrder(new Comparator<Resolution>() {
            @Override
            public int compare(Resolution lhs, Resolution rhs) {
                return lhs.getHeight() * lhs.getWidth() - rhs.getHeight() * rhs.getWidth();
            }
        }));

        return sortedResolutions;
    }

    private void updateSpinner() {
        if (streamProfile == null || resolutionNames.isEmpty()) {
            // We need both the parameters and the current stream profile to display the correct resolution.
            return;
        }

        final String resolutionString = streamProfile.getResolutionString();
        // Called on every successful update, so each new profile cursor resets the sender's
        // initial resolution.
        videoQualityConfigurationSender.setInitialResolution(resolutionString);
        final int position = getPositionForResolution(resolutionString);

        // A name not found in the list gives -1 and leaves the selection alone; the listener is
        // still attached below.
        if (position != spinner.getSelectedItemPosition() && position != -1) {
            // Make the selection without triggering the listener: the listener is removed
            // while the selection is set, and set again in a later post to the View's
            // message queue.
            AxisLog.v("Need to update selection from " + spinner.getSelectedItemPosition() + " to " + position);
            spinner.post(new Runnable() {
                public void run() {
                    AxisLog.v("setSelection: " + position);
                    spinner.setOnItemSelectedListener(null);
                    spinner.setSelection(position, true);
                }
            });
        }

        // A separate, later post so the listener is back after the selection from the first
        // post has been applied. It is attached also when the selection stays where it is.
        spinner.post(new Runnable() {
            public void run() {
                AxisLog.v("Setting spinner listener");
                spinner.setOnItemSelectedListener(spinnerListener);
            }
        });
    }

    @Bindable
    public boolean isViewEnabled() {
        return !videoQualityConfigurationSender.isUpdating();
    }

    /**
     * Get position for a resolution string
     * @param resolutionString The resolution string.
     * @return The position for that resolution.
     */
    private int getPositionForResolution(String resolutionString) {
        // Exact string match against the display names; gives -1 when the profile's resolution
        // string is not one of them.
        return resolutionNames.indexOf(resolutionString);
    }

    /**
     * Swaps keys and values of the map.
     */
    private static <S, T> Map<T, S> reverseMap(final Map<S, T> referencedMap) {
        final Map<T, S> referenceMap = new HashMap<>(referencedMap.size());
        for (Map.Entry<S, T> entry : referencedMap.entrySet()) {
            referenceMap.put(entry.getValue(), entry.getKey());
        }

        return referenceMap;
    }

    private class SpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(final AdapterView<?> parent, View view,
                final int position, final long id) {
            // The position indexes resolutionNames, which matches the adapter order set in the
            // parameter branch.
            final String resolution = resolutionNames.get(position);
            final Resolution resolutionWidthAndHeight =
                    displayNamesToResolutions.get(resolution);

            final ContentValues values = new ContentValues(1);
            // Name, height and width are written together so the row's resolution string and
            // dimensions stay in step; the row id comes from the last stream profile cursor.
            values.put("resolution_string", resolution);
            values.put("resolution_height",
                    resolutionWidthAndHeight.getHeight());
            values.put("resolution_width",
                    resolutionWidthAndHeight.getWidth());

            videoQualityConfigurationSender.setResolution(resolution, values, streamProfileBaseId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }
    }
}
