package com.dortedex.acc.sitesync.autogen;

/**
 * Events handler handed to SoapBasicHttpBinding_SiteService. The binding only keeps it; every
 * call is synchronous and reports through its return value or exception.
 */
public interface SoapIServiceEvents {
}
