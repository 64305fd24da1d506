/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

/**
 * One CGI or API of the device, registered with {@link DeviceStandIn#addCgi}. The device has
 * already checked the credentials when the CGI requires them ({@link HttpRequest#user}).
 */
@FunctionalInterface
public interface Cgi {
    HttpResponse handle(HttpRequest request) throws Exception;
}
