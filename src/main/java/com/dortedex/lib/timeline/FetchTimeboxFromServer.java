package com.dortedex.lib.timeline;

/**
 * Fetches the events of a timebox for one camera video source from the device, stores them and
 * finishes the timebox.
 */
public interface FetchTimeboxFromServer {
    void execute(Timebox timebox);

    String getSerialNumber();

    int getVideoSource();
}
