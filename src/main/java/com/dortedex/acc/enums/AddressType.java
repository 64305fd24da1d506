package com.dortedex.acc.enums;

/**
 * How a device address was learnt: on the local network, entered by hand, or through the remote
 * access proxy on localhost.
 */
public enum AddressType {
    LOCAL,
    MANUAL,
    REMOTE
}
