/*
 * Turns a switch state into the text of RecordingStatus ENABLED's or DISABLED's numeric value, as
 * written to the database status columns.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import com.dortedex.acc.enums.RecordingStatus;

class RecordingStatusDbConverter {

    static String convert(boolean on) {
        return String.valueOf((on ? RecordingStatus.ENABLED : RecordingStatus.DISABLED).getValue());
    }
}
