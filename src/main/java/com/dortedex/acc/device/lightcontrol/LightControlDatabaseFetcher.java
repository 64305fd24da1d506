/*
 * Reports whether the camera with the given serial supports light control, by reading its stored
 * light-control parameters through the content resolver and passing that map to
 * LightControlParser.
 */
package com.dortedex.acc.device.lightcontrol;

import android.content.ContentResolver;

import com.dortedex.acc.database.DeviceParamDatabaseReader;

import java.text.ParseException;
import java.util.Map;

public class LightControlDatabaseFetcher {

    public static boolean isLightControlSupported(ContentResolver contentResolver, String camSerial) {
        DeviceParamDatabaseReader paramReader = new DeviceParamDatabaseReader(contentResolver);

        Map<String, String> paramMap = paramReader.fetchParamsMapFromDatabase(
                camSerial,
                LightControlParser.LIGHT_CONTROL_PARAMETERS
        );

        try {
            return LightControlParser.parseLightControlSupport(paramMap);
        } catch (ParseException e) {
            // A ParseException means the support parameter was not stored for this camera, so it
            // counts as unsupported instead of being thrown on.
            return false;
        }
    }
}
