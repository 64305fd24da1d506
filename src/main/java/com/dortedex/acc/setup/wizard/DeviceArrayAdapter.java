/*
 * Binds UiVideoSource items to grid cells that show a name, a status image and a selection
 * checkbox. Each bind shows the model's fallback drawable first. Only for connected, supported and
 * installable sources does it then sync the checkbox with the DeviceSelectionManager and load a
 * stored snapshot with Picasso at the current cell size. Checkbox changes go to the selection
 * manager, which decides whether the new state sticks. The cell size is read at construction and
 * refreshed through a listener registered with CellSizeChangeHandler.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.setup.wizard.fragments.DeviceGridFragment;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.ui.CellSizeChangeHandler;
import com.dortedex.lib.ui.ViewOpacityHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DeviceArrayAdapter extends ArrayAdapter<UiVideoSource> {

    private final LayoutInflater inflater;
    /**
     * Cell dimensions used both for new cells' layout params and for resizing snapshots; updated
     * by cellSizeChangeListener.
     */
    private int snapshotWidth;
    private int snapshotHeight;
    private final ViewOpacityHelper viewOpacityHelper;

    private SelectDevicesModel selectDevicesModel;

    private DeviceGridFragment.DeviceSelectionManager deviceSelectionManager;

    public DeviceArrayAdapter(Context ctx, List<UiVideoSource> devices,
                              DeviceGridFragment.DeviceSelectionManager deviceSelectionManager, SelectDevicesModel selectDevicesModel) {

        super(ctx, R.layout.device_status_cell, devices);
        this.inflater = LayoutInflater.from(ctx);
        this.snapshotWidth = CellSizeChangeHandler.getCellWidth();
        this.snapshotHeight = CellSizeChangeHandler.getCellHeight();
        this.selectDevicesModel = selectDevicesModel;
        this.deviceSelectionManager = deviceSelectionManager;
        this.viewOpacityHelper = new ViewOpacityHelper();
        // The listener field has an initializer, which runs before this constructor body, so the
        // field is already assigned when it is registered here.
        CellSizeChangeHandler.setCellChangeListener(cellSizeChangeListener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Created per bind so it captures this call's position; it is attached again below so a
        // recycled checkbox reports to its current row.
        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The manager decides whether the toggle for this position is accepted; a refused
                // toggle is undone by setting the checkbox back.
                if (deviceSelectionManager.isDeviceSelectionToggled(position)) {
                    // Keep the state the checkbox was changed to
                    buttonView.setChecked(isChecked);
                } else {
                    // Revert to the opposite state
                    buttonView.setChecked(!isChecked);
                }
            }
        };

        ViewHolder holder;
        final UiVideoSource device = getItem(position);
        //TODO Remove to view holder
        final DeviceInfo deviceInfo = device.getSetupDeviceConfiguration().getDeviceInfo();
        final VideoSourceInfo uiVideoSource = device.getVideoSourceInfo();
        final String uiVideoSourceName = device.getVideoSourceName();

        View rowView = convertView;

        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.device_status_cell, parent, false);
            holder.imageView = (ImageView) rowView.findViewById(R.id.camera_status_cell_image_view);
            holder.textView = (TextView) rowView.findViewById(R.id.camera_status_cell_name_text_view);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
            holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
            // The tag holds the ViewHolder so recycled views skip the findViewById lookups; the
            // layout params below are set only here, so a recycled cell keeps the size it was
            // inflated with after the cell size changes.
            rowView.setTag(holder);
            // Set size for GridView items since GridView does not stretch or expand for its children.
            rowView.setLayoutParams(new AbsListView.LayoutParams(snapshotWidth, snapshotHeight));
        } else {
            holder = (ViewHolder) rowView.getTag();
        }


        holder.textView.setText(uiVideoSourceName);
        //never allow any clicks on non-installable doorstations
        decideCheckboxVisibility(position, deviceInfo, holder);

        int deviceFallBackDrawableResource = selectDevicesModel.getDeviceFallBackDrawableResource(deviceInfo);
        // Cancels any snapshot load still pending for a recycled view so an older source's image
        // cannot land in this cell after the fallback is shown.
        Picasso.with(getContext()).cancelRequest(holder.imageView);
        holder.imageView.setImageResource(deviceFallBackDrawableResource);

        // Derived from the fallback drawable, so it describes the cell's status even when a
        // snapshot later replaces the image.
        String contentDescription = ContentDescriptionPicker.pickContentDescription(deviceFallBackDrawableResource);
        holder.imageView.setContentDescription(contentDescription);

        if (deviceInfo.getConnectionStatus() == ConnectionStatus.CONNECTED) {
            viewOpacityHelper.setEnabledViewOpacity(holder.textView, holder.imageView);

            // Unsupported sources and non-installable doorstations stop here with the fallback
            // image; decideCheckboxVisibility has already hidden their checkbox.
            if (!selectDevicesModel.isDeviceSupported(deviceInfo)) {
                return rowView;
            }

            if (selectDevicesModel.isNonInstallableDoorstation(deviceInfo)) {
                return rowView;
            }

            // The checkbox is toggled only when it disagrees with the manager, and the listener is
            // detached first so this sync is not reported as a user toggle.
            if (holder.checkBox.isChecked() != deviceSelectionManager.isDeviceSelected(position)) {
                // by nullifying the listener we prevent it to be triggered so to not  need to check for conditions
                // e.g. clicking on a checkbox will trigger the onCheckedChangeListener which will toggle the checked always.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.toggle();
            }
            holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

            // The snapshot is loaded from the file for this video source id, resized to the
            // current cell size and centered inside it; ic_camera shows until it arrives.
            if (device.getSetupDeviceConfiguration().doesSnapshotExistsFor(uiVideoSource)) {
                Picasso.with(getContext())
                        .load(new File(new SnapshotFileHandler(getContext()).getAbsolutePathToSnapshot(device.getVideoSourceId())))
                        .resize(snapshotWidth, snapshotHeight)
                        .centerInside()
                        .placeholder(R.drawable.ic_camera)
                        .noFade()
                        .into(holder.imageView);
            }
        } else {
            viewOpacityHelper.setDisabledViewOpacity(holder.textView, holder.imageView);
        }

        return rowView;
    }

    /**
     * Only updates the stored size; no cell is redrawn here, and the new size reaches later
     * snapshot loads and newly inflated cells.
     */
    private CellSizeChangeHandler.CellSizeChangeListener cellSizeChangeListener = new CellSizeChangeHandler.CellSizeChangeListener() {
        @Override
        public void onCellSizeChanged() {
            snapshotWidth = CellSizeChangeHandler.getCellWidth();
            snapshotHeight = CellSizeChangeHandler.getCellHeight();
        }
    };

    @Override
    public boolean isEnabled(int position) {
        // Only connected sources are enabled, and this also governs checkbox visibility.
        return getItem(position).getSetupDeviceConfiguration().getDeviceInfo().getConnectionStatus() == ConnectionStatus.CONNECTED;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
        CheckBox checkBox;
    }

    /**
     * Hides the checkbox when the source is not connected, is unsupported, or is a non-installable
     * doorstation, which are the cases where getView skips syncing the checkbox.
     */
    private void decideCheckboxVisibility(int position, DeviceInfo deviceInfo, ViewHolder holder) {
        if (!isEnabled(position) || !selectDevicesModel.isDeviceSupported(deviceInfo)
                || selectDevicesModel.isNonInstallableDoorstation(deviceInfo)) {

            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
    }
}
