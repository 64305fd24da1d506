package com.dortedex.acc.setup.installation;

/**
 * The steps of one device's installation, in the order DeviceInstallSequence runs them;
 * parcelled by ordinal and by name.
 */
public enum DeviceInstallationTask {
    UNDEFINED,
    PREPARATION,
    DNS_INSTALLATION,
    TIME_INSTALLATION,
    CAPTURE_FREQUENCY_INSTALLATION,
    WEB_GUI_PARAMETERS_INSTALLATION,
    AUDIO_INSTALLATION,
    STORAGE_INSTALLATION,
    STREAM_PROFILES_INSTALLATION,
    VMD_INSTALLATION,
    DOOR_STATION_NOTIFICATION,
    ACTION_RULES_INSTALLATION,
    REMOTE_ACCESS_INSTALLATION,
    USER_INSTALLATION
}
