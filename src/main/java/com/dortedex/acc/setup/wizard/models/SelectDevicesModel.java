/*
 * Keeps the list of discovered device configurations for the selection screen and a running count
 * of selected video sources, capped at 16. Toggling adjusts the count one step at a time. The
 * constructor, merging new discoveries and auto-selection recompute it from the configurations. A
 * device is installable when DeviceSupport accepts it. A door station also needs a stored access
 * token and the internet flag set through the setter. These checks drive auto-selection, the error
 * text and the fallback icon.
 */
package com.dortedex.acc.setup.wizard.models;

import android.content.Context;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.wizard.DeviceSupport;
import com.dortedex.acc.setup.wizard.SetupDeviceUtil;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDevicesModel {

    /**
     * The cap counts selected video sources across all devices, not configurations.
     */
    private static final int MAX_NBR_OF_SELECTED_DEVICES = 16;

    private ArrayList<SetupDeviceConfiguration> discoveredDevices;
    /**
     * Total of selected video sources over all configurations; it must stay in step with their
     * selections for the cap to hold.
     */
    private int nbrOfSelectedDevices;
    /**
     * False until setHasInternetAccess is called, so until then every door station counts as
     * non-installable.
     */
    private boolean hasInternetAccess;

    public SelectDevicesModel() {
        this(new ArrayList<SetupDeviceConfiguration>());
    }

    /**
     * The list is kept by reference, and getDiscoveredDevices returns this same list.
     */
    public SelectDevicesModel(ArrayList<SetupDeviceConfiguration> discoveredDevices) {
        this.discoveredDevices = discoveredDevices;
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            nbrOfSelectedDevices += configuration.getSelectedVideoSources().size();
        }
    }

    public void addDiscoveredDevices(List<SetupDeviceConfiguration> devices) {
        for (SetupDeviceConfiguration newDeviceConfig : devices) {
            for (SetupDeviceConfiguration oldDeviceConfig : discoveredDevices) {
                if (oldDeviceConfig.getDeviceInfo().equalsSerialNumber(newDeviceConfig.getDeviceInfo())) {
                    // Breaking right after the removal keeps the iteration from continuing over
                    // the modified list, and replaces at most one configuration with the same
                    // serial number.
                    discoveredDevices.remove(oldDeviceConfig);
                    break;
                }
            }
            // Added configurations always arrive with nothing selected, and the count is
            // recomputed from the remaining selections.
            newDeviceConfig.deselectAllVideoSources();
            discoveredDevices.add(newDeviceConfig);
        }
        // Recounted because the removed configurations may have held selections.
        nbrOfSelectedDevices = 0;
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            nbrOfSelectedDevices += configuration.getSelectedVideoSources().size();
        }
    }

    public ArrayList<SetupDeviceConfiguration> getDiscoveredDevices() {
        return discoveredDevices;
    }

    public boolean isDeviceSelected(SetupDeviceConfiguration deviceConfig, VideoSourceInfo videoSourceInfo) {
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            // Matches on DeviceInfo equality, so a different configuration instance for the same
            // device still finds the stored selection; an unknown device gives false.
            if (configuration.getDeviceInfo().equals(deviceConfig.getDeviceInfo())) {
                return configuration.isVideoSourceSelected(videoSourceInfo);
            }
        }
        return false;
    }

    /**
     * Returns true when the selection changed. It returns false when the device is not in the
     * list, or when selecting would go past the cap; deselecting always works, even at 16.
     */
    public boolean tryToggleDeviceSelection(UiVideoSource uiVideoSource) {
        DeviceInfo deviceToToggle = uiVideoSource.getSetupDeviceConfiguration().getDeviceInfo();
        VideoSourceInfo videoSourceInfo = uiVideoSource.getVideoSourceInfo();
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            if (configuration.getDeviceInfo().equals(deviceToToggle)) {
                if (configuration.isVideoSourceSelected(videoSourceInfo)) {
                    configuration.deselectVideoSource(videoSourceInfo);
                    nbrOfSelectedDevices--;
                    return true;
                } else if (nbrOfSelectedDevices < MAX_NBR_OF_SELECTED_DEVICES) {
                    configuration.selectVideoSource(videoSourceInfo);
                    nbrOfSelectedDevices++;
                    return true;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    public boolean hasValidFirmware(DeviceInfo deviceInfo) {
        return DeviceSupport.isFirmwareSupported(deviceInfo.getFirmwareVersion(), deviceInfo.getProductType());
    }

    public boolean isDeviceSupported(DeviceInfo deviceInfo) {
        // A new DeviceSupport is created on each call.
        DeviceSupport deviceSupport = new DeviceSupport();
        return deviceSupport.isDeviceSupported(
                deviceInfo.getModelName(),
                deviceInfo.getFirmwareVersion(),
                deviceInfo.getBestSupportedVmd(),
                deviceInfo.getProductType());

    }

    public boolean canInstallDevices() {
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            if (!configuration.getSelectedVideoSources().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public int getNbrOfSelectedDevices() {
        return nbrOfSelectedDevices;
    }

    /**
     * Keeps only selected devices whose camera orientation is not yet set and whose tilt
     * orientation applies.
     */
    public ArrayList<SetupDeviceConfiguration> getDevicesForTiltOrientationSetup() {
        ArrayList<SetupDeviceConfiguration> devices = new ArrayList<>();
        for (SetupDeviceConfiguration configuration : getSelectedDevices()) {
            if (!configuration.getDeviceInfo().isCameraOrientationSet() && configuration.getTiltOrientation() != TiltOrientation.NOT_APPLICABLE) {
                devices.add(configuration);
            }
        }
        return devices;
    }

    public ArrayList<SetupDeviceConfiguration> getSelectedDevices() {
        ArrayList<SetupDeviceConfiguration> selectedDevices = new ArrayList<>();
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            if (!configuration.getSelectedVideoSources().isEmpty())
                selectedDevices.add(configuration);
        }
        return selectedDevices;
    }

    public void autoSelectDevices() {
        // Recounted first so the per-device subtraction below starts from an accurate total.
        nbrOfSelectedDevices = 0;
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            nbrOfSelectedDevices += configuration.getSelectedVideoSources().size();
        }
        for (SetupDeviceConfiguration configuration : discoveredDevices) {
            DeviceInfo deviceInfo = configuration.getDeviceInfo();

            boolean deviceIsValid = deviceInfo.getConnectionStatus() == ConnectionStatus.CONNECTED
                    && isDeviceSupported(deviceInfo)
                    && !isNonInstallableDoorstation(deviceInfo);

            if (deviceIsValid) {
                // The count is lowered before the selections are cleared, so the toggle's cap
                // check sees the total without this device's old selections.
                nbrOfSelectedDevices -= configuration.getSelectedVideoSources().size();
                configuration.deselectAllVideoSources();
                // Door stations with several video sources are left for the user to select
                if (deviceInfo.getVideoSourceInfos().size() == 1 || deviceInfo.getProductType() != ProductType.DOOR_STATION) {
                    List<UiVideoSource> asUiVideoSources = SetupDeviceUtil.getAsUiVideoSources(configuration);
                    tryToggleDeviceSelection(asUiVideoSources.get(0));
                }
            }
        }
    }

    /**
     * Returns null for a supported, installable device; the unsupported-device message takes
     * precedence over the door-station one.
     */
    public String getErrorMessage(DeviceInfo deviceInfo, Context context) {
        String errorMessage = null;
        if (!isDeviceSupported(deviceInfo)) {
            errorMessage = context.getString(R.string.error_unsupported_device_installation);
        } else if (isNonInstallableDoorstation(deviceInfo)) {
            errorMessage = context.getString(R.string.error_door_station_no_internet_access);
        }
        return errorMessage;
    }

    public int getDeviceFallBackDrawableResource(DeviceInfo deviceInfo) {
        int resource;
        // Connected devices get the camera icon only when supported and installable; other
        // statuses map to their own icon, and any status not listed gets the loading icon.
        switch (deviceInfo.getConnectionStatus()) {
            case CONNECTED:
                if (!isDeviceSupported(deviceInfo) || isNonInstallableDoorstation(deviceInfo)) {
                    resource = R.drawable.ic_unsupported_device;
                } else {
                    resource = R.drawable.ic_camera;
                }
                break;
            case DISCONNECTED:
                resource = R.drawable.ic_disconnected;
                break;
            case INVALID_CREDENTIALS:
                resource = R.drawable.ic_invalid_credentials;
                break;
            default:
                resource = R.drawable.ic_snapshot_loading;
        }
        return resource;
    }

    public boolean hasInternetAccess() {
        return hasInternetAccess;
    }

    public boolean isNonInstallableDoorstation(DeviceInfo deviceInfo) {
        // A door station is blocked when either the access token is missing or the internet flag
        // is false.
        return deviceInfo.getProductType() == ProductType.DOOR_STATION && (!isSignedIn() || !hasInternetAccess);
    }

    public void setHasInternetAccess(boolean hasInternetAccess) {
        this.hasInternetAccess = hasInternetAccess;
    }

    private boolean isSignedIn() {
        // Checks the stored access token through the application context on every call, so the
        // result follows sign-in changes without caching.
        AuthPrefsHelper authPrefsHelper = new AuthPrefsHelper(AccApplication.getContext());
        return authPrefsHelper.isAccessTokenStored();
    }
}
