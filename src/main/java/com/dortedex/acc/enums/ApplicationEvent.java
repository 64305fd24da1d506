package com.dortedex.acc.enums;

/**
 * Events posted through ApplicationEventBroker.
 */
public enum ApplicationEvent {
    SITE_PROCESSED
}
