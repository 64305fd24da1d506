/*
 * Checks how SetupDeviceConfiguration assigns a storage to each selected video source of a device.
 * A helper builds a connected camera-type DeviceInfo with a given number of enabled video sources
 * and the multi-SD-card flag, wraps it in a configuration and selects every source. Storages are
 * then added with addStorageInfo, and each source's assignment is read back through
 * getStorageInfoFromVideoSourceStorageDistribution. The tests expect an SD card to be chosen over
 * a recorder storage, and on a multi-card device they expect the sources to alternate between the
 * cards, with the fifth source left without storage.
 */
package com.dortedex.acc.setup.wizard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.InstallationSdCardStorageInfo;
import com.dortedex.acc.setup.installation.StorageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/**
 * Which storage each video source of a chosen device records to.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageChoiceTest {

    /**
     * sources sets both nbrOfVideoSources and the number of VideoSourceInfo entries, which are
     * indexed from 0 and named "Camera 1" upward. multiSdCard sets the flag that allows spreading
     * the sources over several cards.
     */
    private static SetupDeviceConfiguration device(int sources, boolean multiSdCard) {
        DeviceInfo.Builder builder = new DeviceInfo.Builder().address(new InetSocketAddress("127.0.0.1", 80))
                .serialNumber("ACCC8E000001").productType(ProductType.CAMERA).connectionStatus(ConnectionStatus.CONNECTED)
                .nbrOfVideoSources(sources).isMultiSdCardDevice(multiSdCard);
        for (int i = 0; i < sources; i++) {
            builder.addVideoSource(new VideoSourceInfo(i, "Camera " + (i + 1), true));
        }
        SetupDeviceConfiguration configuration = new SetupDeviceConfiguration(builder.build());
        // Every source is selected so that each one takes part in the storage distribution.
        for (VideoSourceInfo source : configuration.getDeviceInfo().getVideoSourceInfos()) {
            configuration.selectVideoSource(source);
        }
        return configuration;
    }

    /**
     * Returns the disk id of the storage assigned to the source at this index, or "none" when its
     * UiStorageInfo has no storage, so an unassigned source compares as a plain string.
     */
    private static String diskOf(SetupDeviceConfiguration configuration, int source) {
        UiStorageInfo storage = configuration.getStorageInfoFromVideoSourceStorageDistribution(
                configuration.getDeviceInfo().getVideoSourceInfos().get(source));
        return storage.hasStorage() ? storage.getInstallationStorageInfo().getDiskId() : "none";
    }

    @Test
    public void anSdCardWinsOverTheRecorderAndNoStorageIsMarkedAsMissing() {
        SetupDeviceConfiguration camera = device(1, false);
        // Before any storage is added, the device's only source has no storage.
        assertFalse(camera.getStorageInfoFromVideoSourceStorageDistribution(
                camera.getDeviceInfo().getVideoSourceInfos().get(0)).hasStorage());

        // The recorder storage is added before the SD card, yet the SD card is chosen, so the
        // choice does not simply follow the order in which storages were added.
        camera.addStorageInfo(UiStorageInfo.createNvrStorageInfo("0", "127.0.0.1", 80, "root", "pass", "ACCC8E0E0001"));
        camera.addStorageInfo(UiStorageInfo.createSdStorageInfo("SD_DISK"));
        UiStorageInfo chosen = camera.getStorageInfoFromVideoSourceStorageDistribution(
                camera.getDeviceInfo().getVideoSourceInfos().get(0));
        assertEquals(StorageType.SD_CARD, chosen.getInstallationStorageInfo().getStorageType());
        assertEquals(new InstallationSdCardStorageInfo("SD_DISK"), chosen.getInstallationStorageInfo());
    }

    @Test
    public void aDeviceWithSeveralCardsSpreadsItsSourcesTwoToACard() {
        SetupDeviceConfiguration encoder = device(5, true);
        encoder.addStorageInfo(UiStorageInfo.createSdStorageInfo("SD_DISK"));
        encoder.addStorageInfo(UiStorageInfo.createSdStorageInfo("SD_DISK2"));

        // With two cards and five sources, sources 0 and 2 go to SD_DISK and sources 1 and 3 go to
        // SD_DISK2, alternating so that each card holds two. Source 4 gets no storage once both
        // cards are full.
        assertEquals("SD_DISK", diskOf(encoder, 0));
        assertEquals("SD_DISK2", diskOf(encoder, 1));
        assertEquals("SD_DISK", diskOf(encoder, 2));
        assertEquals("SD_DISK2", diskOf(encoder, 3));
        assertEquals("none", diskOf(encoder, 4));
    }
}
