/*
 * Checkable camera list for the TV screen, built on the shared camera list adapter. A tap toggles
 * a camera in a set of selected cameras, reports the new count to the listener and updates the
 * row's check mark. The activity reads the selection as a list copy and can replace it on restore.
 */
package com.dortedex.acc.configuration.tv;

import android.content.Context;
import android.view.View;

import com.dortedex.acc.configuration.CameraListAdapter;
import com.dortedex.acc.data.Camera;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class TvConfigurationAdapter extends CameraListAdapter {

    private TvConfigurationAdapterListener listener;
    /**
     * Membership uses Camera's equals and hashCode, since contains and remove compare bound
     * cameras against the stored ones.
     */
    private HashSet<Camera> selectedCameras = new HashSet<>();

    TvConfigurationAdapter(Context context) {
        super(context);
        setHasStableIds(true);
    }

    interface TvConfigurationAdapterListener {

        void onCheckedItemCountUpdated(int checkedCamerasSize);

    }

    @Override
    protected ConfigurationAdapterType getConfigurationType() {
        return ConfigurationAdapterType.TV_CONFIGURATION_ADAPTER;
    }

    @Override
    protected void processItemOnBindViewHolder(final ViewHolder viewHolder, final Camera camera) {
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the activity has disabled the checkboxes during a send.
                if (!checkboxesEnabled) return;

                boolean wasChecked = selectedCameras.contains(camera);
                if (wasChecked) {
                    selectedCameras.remove(camera);
                } else {
                    selectedCameras.add(camera);
                }

                if (listener != null) {
                    listener.onCheckedItemCountUpdated(selectedCameras.size());
                }

                viewHolder.setChecked(!wasChecked);
            }
        });

        // A recycled row takes its check state from the set rather than from its previous camera.
        viewHolder.setChecked(selectedCameras.contains(camera));
    }

    void setTvConfigurationListener(TvConfigurationAdapterListener listener) {
        this.listener = listener;
    }

    ArrayList<Camera> getSelectedItems() {
        // Returns a copy, so changes to the list do not alter the selection.
        return new ArrayList<>(selectedCameras);
    }

    void restoreCheckedItems(List<Camera> checkedCameras) {
        selectedCameras = new HashSet<>(checkedCameras);
    }
}
