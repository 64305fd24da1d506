package com.dortedex.acc.enums;

/**
 * The outcome of talking to the cloud, shown on the sites list.
 */
public enum CommunicationStatus {
    OK,
    ERROR
}
