/*
 * Backs a RecyclerView list of a site's cameras, one row per row of the camera cursor, with a
 * layout chosen by the subclass's getConfigurationType. Two cursors are handed in through
 * updateCursor by loader id: the camera list drives the rows, and a device-parameter cursor
 * supplies model names. onBindViewHolder moves the shared camera cursor to the bound position, and
 * every private helper then reads that current row, so the helpers only give correct answers
 * during binding. Snapshot images load through Picasso using the current site's password, and
 * loads are cancelled when a row is recycled.
 */
package com.dortedex.acc.configuration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.device.model.ModelBlacklist;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.ViewOpacityHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public abstract class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.ViewHolder> implements CursorLoaderListener.CursorListener {
    /**
     * Picks how onBindViewHolder lays out a row: site rows show the motion and continuous
     * recording labels and can be greyed out, while TV rows show only the checkbox.
     */
    public enum ConfigurationAdapterType {
        TV_CONFIGURATION_ADAPTER,
        SITE_CONFIGURATION_ADAPTER
    }

    /**
     * Holds the views of one config_camera_row so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView cameraName;
        private TextView cameraMotionLabel;
        private TextView cameraContinuousLabel;
        private ImageView snapshotImage;
        private CheckBox checkBox;
        private ViewGroup layout;

        ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.config_camera_layout);
            snapshotImage = view.findViewById(R.id.config_snapshot);
            cameraName = view.findViewById(R.id.config_camera_name);
            cameraMotionLabel = view.findViewById(R.id.motion_setting_label);
            cameraContinuousLabel = view.findViewById(R.id.continuous_setting_label);
            checkBox = view.findViewById(R.id.config_camera_checkbox);
        }

        /**
         * The listener goes on the inner config_camera_layout view, not on itemView, which is the
         * view setViewEnabled enables and disables.
         */
        public void setOnClickListener(View.OnClickListener listener){
            layout.setOnClickListener(listener);
        }

        public void setChecked(boolean isChecked) {
            checkBox.setChecked(isChecked);
        }
    }

    private final Context context;
    private final ViewOpacityHelper viewOpacityHelper;
    protected Boolean checkboxesEnabled = true;
    /**
     * Camera rows for the list; its position is moved by binding, getItemId and
     * getCameraForPosition, and the helpers read whatever row it is on.
     */
    private Cursor allCamerasForSiteCursor;
    /**
     * Device parameter rows for all cameras, used only to build the serial-number-to-model-name
     * map.
     */
    private Cursor allCamerasParamCursor;

    /**
     * Serial number to model name, filled once by initModelNames and reused afterwards.
     */
    private HashMap<String, String> modelNames;
    /**
     * Parameter name whose value initModelNames stores as the model name.
     */
    private static final String PARAM_MODEL_NAME = "brand.prodnbr";
    private final String recordingStatusOn;
    private final String recordingStatusOff;
    private final String recordingStatusUnknown;

    private ModelBlacklist modelBlacklist;
    private final String sitePassword;

    /**
     * Label strings are resolved once here, and the password of the site that is current at
     * construction is used for every snapshot URI this adapter builds.
     */
    protected CameraListAdapter(Context context) {
        this.context = context;
        viewOpacityHelper = new ViewOpacityHelper();
        recordingStatusOn = context.getString(R.string.camera_configuration_recording_status_on);
        recordingStatusOff = context.getString(R.string.camera_configuration_recording_status_off);
        recordingStatusUnknown = context.getString(R.string.camera_configuration_setting_blank);
        AuthPrefsHelper authPrefsHelper = new AuthPrefsHelper(context);
        sitePassword = authPrefsHelper.getSitePassword(authPrefsHelper.getCurrentSiteId());
        modelBlacklist = new ModelBlacklist(context);
    }

    /**
     * Implemented by subclasses to choose between the site layout and the TV layout in
     * onBindViewHolder.
     */
    protected abstract ConfigurationAdapterType getConfigurationType();

    @Override
    public CameraListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.config_camera_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The cursor must be moved to position first, because the labels, the enable check, the serial
     * number lookup and the snapshot URI all read the cursor's current row.
     */
    @Override
    public void onBindViewHolder(CameraListAdapter.ViewHolder holder, int position) {
        allCamerasForSiteCursor.moveToPosition(position);
        Camera camera = CameraCursorTransformer.transform(allCamerasForSiteCursor);
        ConnectionStatus connectionStatus = CameraCursorTransformer.getConnectionStatus(allCamerasForSiteCursor);

        ConfigurationAdapterType configurationType = getConfigurationType();
        // In the site layout the labels are made visible and filled first; enableOrDisableView may
        // then hide them again and dim the row.
        switch (configurationType) {
            case SITE_CONFIGURATION_ADAPTER:
                holder.checkBox.setVisibility(View.GONE);
                holder.cameraMotionLabel.setVisibility(View.VISIBLE);
                holder.cameraMotionLabel.setText(getMotionLabel());
                holder.cameraContinuousLabel.setVisibility(View.VISIBLE);
                holder.cameraContinuousLabel.setText(getContinuousLabel());
                enableOrDisableView(holder);
                break;
            case TV_CONFIGURATION_ADAPTER:
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.cameraMotionLabel.setVisibility(View.GONE);
                holder.cameraContinuousLabel.setVisibility(View.GONE);
                break;
            default:
                AxisLog.e("Invalid configuration type: " + configurationType);
                break;
        }

        // Subclass hook, called after the layout is chosen and before the name and image are set.
        processItemOnBindViewHolder(holder, camera);

        holder.cameraName.setText(camera.getName());

        // DISCONNECTED and INVALID_CREDENTIALS get fixed icons; any status other than these and
        // CONNECTED shows the loading icon.
        switch (connectionStatus) {
            case DISCONNECTED: {
                holder.snapshotImage.setImageResource(R.drawable.ic_disconnected);
            }
            break;
            case INVALID_CREDENTIALS: {
                holder.snapshotImage.setImageResource(R.drawable.ic_invalid_credentials);
            }
            break;
            case CONNECTED: {
                Context context = holder.snapshotImage.getContext();

                String cameraIdentifier = CameraCursorTransformer.getCameraIdentifier(allCamerasForSiteCursor);
                UserRole userRole = CameraCursorTransformer.getUserRole(allCamerasForSiteCursor);
                // Only admin rows are checked against the configuration blacklist; getModelName
                // gives null until the parameter cursor has loaded.
                if (userRole == UserRole.ADMIN) {
                    int serialNumberIndex = allCamerasForSiteCursor.getColumnIndex("serial_number");
                    String serialNumber = allCamerasForSiteCursor.getString(serialNumberIndex);
                    String modelName = getModelName(serialNumber);
                    if (modelBlacklist.isOnConfigurationBlacklist(modelName)) {
                        holder.snapshotImage.setImageResource(R.drawable.ic_unsupported_device);
                    } else {
                        setSnapshotImage(holder, context, cameraIdentifier);
                    }
                } else {
                    setSnapshotImage(holder, context, cameraIdentifier);
                }
            }
            break;
            default: {
                holder.snapshotImage.setImageResource(R.drawable.ic_snapshot_loading);
            }
            break;
        }
    }

    protected abstract void processItemOnBindViewHolder(ViewHolder holder, Camera camera);

    /**
     * Cancelling the pending Picasso load keeps a late snapshot for the previous camera from
     * landing in the reused row.
     */
    @Override
    public void onViewRecycled(CameraListAdapter.ViewHolder holder) {
        Picasso picasso = Picasso.with(context);
        picasso.cancelRequest(holder.snapshotImage);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows before the first load and after a reset or close, so nothing is bound
        // to a missing cursor.
        return allCamerasForSiteCursor == null || allCamerasForSiteCursor.isClosed() ? 0 : allCamerasForSiteCursor.getCount();
    }

    /**
     * Returns the row's _id column and leaves the shared cursor at this position.
     */
    @Override
    public long getItemId (int position) {
        allCamerasForSiteCursor.moveToPosition(position);
        int idIndex = allCamerasForSiteCursor.getColumnIndex("_id");
        return allCamerasForSiteCursor.getLong(idIndex);
    }

    @Override
    public void updateCursor(int cursorId, Cursor cursor) {
        changeCursor(cursorId, cursor);
    }

    /**
     * Builds a Camera from the row at position, leaving the shared cursor on that row.
     */
    public Camera getCameraForPosition(int position) {
        allCamerasForSiteCursor.moveToPosition(position);
        return CameraCursorTransformer.transform(allCamerasForSiteCursor);
    }

    public void setCheckboxesEnabled(final boolean enabled) {
        checkboxesEnabled = enabled;
    }

    /**
     * The URI comes from the cursor's current row plus the site password. stableKey makes Picasso
     * cache by camera identifier rather than by URI, and the tag marks the request with the same
     * identifier.
     */
    private void setSnapshotImage(CameraListAdapter.ViewHolder holder, Context context, String cameraIdentifier) {
        Uri snapshotUri = SnapshotRequestHandler.createSnapshotUriFromCursor(allCamerasForSiteCursor, sitePassword);
        Picasso.with(context)
                .load(snapshotUri)
                .fit()
                .centerInside()
                .placeholder(R.drawable.ic_camera)
                .noFade()
                .stableKey(cameraIdentifier)
                .tag(cameraIdentifier)
                .into(holder.snapshotImage);
    }

    /**
     * A different cursor replaces and closes the previous one if it is still open, and the same
     * instance again is ignored. Camera-list changes refresh the list only on replacement, while
     * parameter updates refresh whenever a non-null cursor is held, so rows re-bind once model
     * names can be read. Other loader ids are ignored.
     */
    private void changeCursor(int cursorId, Cursor cursor) {
        switch (cursorId) {
            case CursorLoaderListener.ALL_CAMERAS_FOR_SITE_LOADER: // Intentional fallthrough
            case CursorLoaderListener.ALL_CAMERAS_FROM_SITE_ON_TV_LOADER: {
                if (cursor != allCamerasForSiteCursor) {
                    if (allCamerasForSiteCursor != null && !allCamerasForSiteCursor.isClosed()) {
                        allCamerasForSiteCursor.close();
                    }
                    allCamerasForSiteCursor = cursor;
                    notifyDataSetChanged();
                }
            }
            break;
            case CursorLoaderListener.ALL_CAMERAS_PARAMETER_LOADER: {
                if (cursor != allCamerasParamCursor) {
                    if (allCamerasParamCursor != null && !allCamerasParamCursor.isClosed()) {
                        allCamerasParamCursor.close();
                    }
                    allCamerasParamCursor = cursor;
                }

                if (allCamerasParamCursor != null) {
                    notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Example: a connected admin camera with motion status UNKNOWN is disabled; the same camera
     * for a non-admin is enabled; a disconnected camera is always disabled.
     */
    private void enableOrDisableView(CameraListAdapter.ViewHolder holder) {
        boolean isEnabled = isCameraConnected() && (isRecordingStatusKnown() || !isAdminUser());
        setViewEnabled(isEnabled, holder);
    }

    private boolean isCameraConnected() {
        return CameraCursorTransformer.getConnectionStatus(allCamerasForSiteCursor) == ConnectionStatus.CONNECTED;
    }

    /**
     * True only when neither the continuous nor the motion status of the current row is UNKNOWN.
     */
    private boolean isRecordingStatusKnown() {
        int continuousRecordingStatusColumnIndex = allCamerasForSiteCursor.getColumnIndex("continuous_recording_status");
        RecordingStatus continuousRecordingStatus = RecordingStatus.valueOf(allCamerasForSiteCursor.getInt(continuousRecordingStatusColumnIndex));
        int motionRecordingStatusColumnIndex = allCamerasForSiteCursor.getColumnIndex("motion_recording_status");
        RecordingStatus motionRecordingStatus = RecordingStatus.valueOf(allCamerasForSiteCursor.getInt(motionRecordingStatusColumnIndex));

        return continuousRecordingStatus != RecordingStatus.UNKNOWN && motionRecordingStatus != RecordingStatus.UNKNOWN;
    }

    /**
     * Returns null when there is no parameter cursor or it has no rows; moveToFirst also puts the
     * cursor on the first row, which initModelNames relies on.
     */
    public String getModelName(String serialNumber) {
        if (allCamerasParamCursor != null && allCamerasParamCursor.moveToFirst()) {
            initModelNames();
            return this.modelNames.get(serialNumber);
        } else {
            return null;
        }
    }

    /**
     * After the first build it returns at once, so the map keeps the parameter rows seen on that
     * first call. The do-while reads the current row before advancing, so the cursor must already
     * be on its first row. If a serial number has several model-name rows, the last one read wins.
     */
    private void initModelNames() {
        if (this.modelNames != null) {
            return;
        }
        this.modelNames = new HashMap<>();

        int paramNameColumnIndex = allCamerasParamCursor.getColumnIndex("param_name");
        int paramValueColumnIndex = allCamerasParamCursor.getColumnIndex("param_value");
        int serialNumberColumnIndex = allCamerasParamCursor.getColumnIndex("serial_number");
        do {
            String paramName = allCamerasParamCursor.getString(paramNameColumnIndex);
            if (PARAM_MODEL_NAME.equals(paramName)) {
                String cameraSerialNumber = allCamerasParamCursor.getString(serialNumberColumnIndex);
                String modelName = allCamerasParamCursor.getString(paramValueColumnIndex);
                this.modelNames.put(cameraSerialNumber, modelName);
            }
        } while (allCamerasParamCursor.moveToNext());
    }

    /**
     * Builds the whole Camera from the current row only to read its user role.
     */
    private boolean isAdminUser(){
        Camera camera = CameraCursorTransformer.transform(allCamerasForSiteCursor);
        return camera.getUserRole() == UserRole.ADMIN;
    }

    /**
     * Disabled rows are dimmed, lose both labels, and have itemView made non-enabled and
     * non-clickable; enabled rows get the reverse.
     */
    private void setViewEnabled(boolean isEnabled, CameraListAdapter.ViewHolder holder) {
        if (isEnabled) {
            viewOpacityHelper.setEnabledViewOpacity(holder.cameraName, holder.snapshotImage);
            holder.cameraMotionLabel.setVisibility(View.VISIBLE);
            holder.cameraContinuousLabel.setVisibility(View.VISIBLE);
        } else {
            viewOpacityHelper.setDisabledViewOpacity(holder.cameraName, holder.snapshotImage);
            holder.cameraMotionLabel.setVisibility(View.GONE);
            holder.cameraContinuousLabel.setVisibility(View.GONE);
        }

        holder.itemView.setEnabled(isEnabled);
        holder.itemView.setClickable(isEnabled);
    }

    /**
     * Fills the continuous status format string with On, Off or the blank text from the current
     * row's continuous_recording_status.
     */
    private String getContinuousLabel() {
        int continuousRecordingStatusColumnIndex = allCamerasForSiteCursor.getColumnIndex("continuous_recording_status");
        RecordingStatus continuousRecordingStatus = RecordingStatus.valueOf(allCamerasForSiteCursor.getInt(continuousRecordingStatusColumnIndex));
        String settingString = getRecordingStatusSettingString(continuousRecordingStatus);
        return context.getString(R.string.camera_configuration_continuous_status_format, settingString);
    }

    /**
     * Same as getContinuousLabel, but for motion_recording_status and the motion format string.
     */
    private String getMotionLabel() {
        int motionRecordingStatusColumnIndex = allCamerasForSiteCursor.getColumnIndex("motion_recording_status");
        RecordingStatus motionRecordingStatus = RecordingStatus.valueOf(allCamerasForSiteCursor.getInt(motionRecordingStatusColumnIndex));
        String settingString = getRecordingStatusSettingString(motionRecordingStatus);
        return context.getString(R.string.camera_configuration_motion_status_format, settingString);
    }

    /**
     * ENABLED maps to the On text; DISABLED and NO_ACTION_RULE both map to Off; UNKNOWN and any
     * other value map to the blank text.
     */
    private String getRecordingStatusSettingString(RecordingStatus recordingStatus) {
        String settingString;
        switch (recordingStatus) {
            case ENABLED:
                settingString = recordingStatusOn;
                break;
            case DISABLED:
            case NO_ACTION_RULE:
                settingString = recordingStatusOff;
                break;
            case UNKNOWN:
            default:
                settingString = recordingStatusUnknown;
                break;
        }
        return settingString;
    }
}
