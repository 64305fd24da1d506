package com.dortedex.acc.setup.wizard;

import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

public class SetupDeviceUtil {

    /**
     * Will split the devices into video sources. If a device does not support media content and return no video
     * sources, that device is shown without any information.
     *
     * @param device which to convert
     * @return list of UiVideoSource
     */
    public static List<UiVideoSource> getAsUiVideoSources(SetupDeviceConfiguration device) {
        // Never empty: every device yields at least one entry.
        List<UiVideoSource> uiVideoSources = new ArrayList<>();

        DeviceInfo deviceInfo = device.getDeviceInfo();
        // An empty list means the device could not be reached. A single placeholder source with
        // index 0 and an empty name keeps the device visible.
        if (deviceInfo.getVideoSourceInfos().isEmpty()) {
            AxisLog.v("Only show one video source since we could not connect.");

            // Create an empty representation of the device.
            uiVideoSources.add(new UiVideoSource(device, new VideoSourceInfo(0, "", true)));
        } else {
            AxisLog.v("Number of video sources:" + deviceInfo.getVideoSourceInfos().size());

            // For each video source, create a UiVideoSource to show.
            for (VideoSourceInfo info : deviceInfo.getVideoSourceInfos()) {
                UiVideoSource uiVideoSource = new UiVideoSource(device, info);
                uiVideoSources.add(uiVideoSource);
            }
        }

        return uiVideoSources;
    }

    /**
     * Will split the devices into video sources, if the devices has more than one channel. In addition,
     * a device that is not selected will yield no UiVideoSource.
     *
     * @param devices which to convert
     * @return list of UiVideoSource
     */
    public static List<UiVideoSource> getSelectedUiVideoSources(List<SetupDeviceConfiguration> devices) {
        List<UiVideoSource> uiVideoSources = new ArrayList<>();

        for (SetupDeviceConfiguration device : devices) {
            // A device with no selected sources adds nothing. Output order follows device order,
            // then source order within each device.
            for (VideoSourceInfo info : device.getSelectedVideoSources()) {
                UiVideoSource uiVideoSource = new UiVideoSource(device, info);
                uiVideoSources.add(uiVideoSource);
            }
        }

        return uiVideoSources;
    }
}
