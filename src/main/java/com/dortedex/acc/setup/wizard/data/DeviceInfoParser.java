/*
 * Turns a map from device parameter names to string values into a DeviceInfo, adding the address,
 * port and credentials of the VapixDevice the values came from. DEVICE_INFO_PARAMETERS lists the
 * names to fetch beforehand. parseDeviceInfo reads some of these values, uses DeviceSupport to
 * decide whether to parse the view and source counts, and passes everything to DeviceInfo.Builder.
 * A missing model name or serial number becomes a placeholder, so neither of those gaps makes the
 * Builder throw.
 */
package com.dortedex.acc.setup.wizard.data;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.device.producttype.ProductTypeParser;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.TiltOrientationConverter;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.acc.setup.wizard.DeviceSupport;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceInfoParser {

    /**
     * Device parameters needed to create a {@link DeviceInfo}.
     */
    public static final Set<String> DEVICE_INFO_PARAMETERS;

    /**
     * Placeholders for a missing model name or serial number. The Builder upper-cases the serial
     * placeholder to "NO_SERIAL".
     */
    private static final String NO_MODEL = "no_model";
    private static final String NO_SERIAL = "no_serial";

    static {
        // Includes wildcard names such as "Image.*.Enabled" and all names that ProductTypeParser
        // needs. The set is wrapped read-only before it is published.
        Set<String> parameters = new HashSet<>();
        parameters.add("System.CameraOrientationSet");
        parameters.add("ImageSource.I0.CameraTiltOrientation");
        parameters.add("Properties.Firmware.Version");
        parameters.add("Image.*.Enabled");
        parameters.add("Properties.Image.Resolution");
        parameters.add("Image.*.Name");
        parameters.add("brand.prodnbr");
        parameters.add("ImageSource.NbrOfSources");
        parameters.add("properties.Image.NbrOfViews");
        parameters.add("properties.system.serialnumber");
        parameters.addAll(ProductTypeParser.PRODUCT_TYPE_PARAMETERS);

        DEVICE_INFO_PARAMETERS = Collections.unmodifiableSet(parameters);
    }

    private DeviceInfoParser() {
        // Empty private constructor.
    }

    /**
     * Expects the map to hold values for DEVICE_INFO_PARAMETERS, and absent entries read as null.
     * Throws IllegalArgumentException from the Builder, for example when vapixDevice has null
     * credentials.
     */
    public static DeviceInfo parseDeviceInfo(Map<String, String> parameterMap, VapixDevice vapixDevice, VmdType bestSupportedVmd,
                                             boolean isMultiSdCardSupported) throws IllegalArgumentException {

        AxisLog.d("Preparing to create deviceInfo.");

        String tiltOrientationString = parameterMap.get("ImageSource.I0.CameraTiltOrientation");
        String productName = parameterMap.get("brand.prodnbr");
        String vmdVersion = parameterMap.get("Properties.Firmware.Version");
        String serialString = parameterMap.get("properties.system.serialnumber");
        Version firmwareVersion = Version.fromStringAllowUnknownVersion(vmdVersion);
        boolean cameraOrientationSet = parseCameraOrientationSet(parameterMap);
        ProductType productType = ProductTypeParser.parseProductType(parameterMap);

        // Parse nbr of views and sources only if the device is supported.
        int nbrOfViews = 1;
        // These defaults of one stay for unsupported devices. For supported devices, a missing or
        // malformed count parses to 0.
        int nbrOfVideoSources = 1;
        DeviceSupport deviceSupport = new DeviceSupport();

        if (deviceSupport.isDeviceSupported(productName, firmwareVersion, bestSupportedVmd, productType)) {
            nbrOfViews = parseInteger(parameterMap.get("properties.Image.NbrOfViews"));
            nbrOfVideoSources = parseNumberOfVideoSources(parameterMap);
        }

        // Parses as many video sources as the larger of the two counts. For example, 4 views and 1
        // source give nbrOfVideoSources 4 and a limit of 4.
        List<VideoSourceInfo> videoSourceInfos = VideoSourceInfoParser.parseVideoSourceInfos(parameterMap, Math.max(nbrOfVideoSources, nbrOfViews));

        DeviceInfo.Builder infoBuilder = new DeviceInfo.Builder();

        // The connection status is always set to CONNECTED here, and the multi SD card flag is
        // taken from the caller rather than from the map.
        infoBuilder.modelName(productName == null ? NO_MODEL : productName)
                .address(new InetSocketAddress(vapixDevice.getAddress(), vapixDevice.getPort()))
                .credentials(vapixDevice.getCredentials())
                .serialNumber(serialString == null ? NO_SERIAL : serialString)
                .firmwareVersion(firmwareVersion)
                .bestSupportedVmd(bestSupportedVmd)
                .isCameraOrientationSet(cameraOrientationSet)
                .tiltOrientation(TiltOrientationConverter.parseTiltOrientation(tiltOrientationString))
                .addVideoSources(videoSourceInfos)
                .connectionStatus(ConnectionStatus.CONNECTED)
                .nbrOfVideoSources(nbrOfVideoSources)
                .nbrOfViews(nbrOfViews)
                .isMultiSdCardDevice(isMultiSdCardSupported)
                .productType(productType);

        return infoBuilder.build();
    }

    /**
     * Uses the source count when it is above one, otherwise the view count. For example, sources
     * "2" with views "1" give 2, sources "1" with views "4" give 4, and both missing give 0.
     */
    private static int parseNumberOfVideoSources(Map<String, String> params) {
        String numberOfViews = params.get("properties.Image.NbrOfViews");
        String numberOfSources = params.get("ImageSource.NbrOfSources");

        int nbrOfViews = parseInteger(numberOfViews);
        int nbrOfSources = parseInteger(numberOfSources);
        return nbrOfSources > 1 ? nbrOfSources : nbrOfViews;
    }

    /**
     * Integer.parseInt(null) throws NumberFormatException, so null, empty or non-numeric text all
     * become 0. Negative text such as "-1" passes through unchanged, and the Builder then rejects
     * it.
     */
    private static int parseInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Accepts "yes" or "true" in any case; a missing entry gives false.
     */
    private static boolean parseCameraOrientationSet(Map<String, String> deviceParamMap) {
        return BooleanParser.parseBoolean(deviceParamMap.get("System.CameraOrientationSet"));
    }

}
