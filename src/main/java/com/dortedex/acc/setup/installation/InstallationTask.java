package com.dortedex.acc.setup.installation;

/**
 * The steps of a whole installation, in the order they run; parcelled by ordinal.
 */
public enum InstallationTask {
    NOT_STARTED,
    INSTALL_NVR,
    PREPARE_REMOTE_ACCESS,
    INSTALL_DEVICES,
    SAVE_BLOB,
    DONE
}
