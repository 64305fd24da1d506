/*
 * Counts down SITE_PROCESSED events from the application event broker until every expected site
 * has reported, then opens the sites screen with the combined status and unsubscribes. The
 * constructor subscribes right away, so the count must be positive when it is created.
 */
package com.dortedex.acc.handlers;

import android.content.Context;

import com.dortedex.acc.ApplicationEventBroker;
import com.dortedex.acc.enums.ApplicationEvent;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.interfaces.ApplicationEventListener;
import com.dortedex.lib.log.AxisLog;

public class SiteDownloadManager implements ApplicationEventListener {
    private Context context;
    private int sitesToDownload;
    private CommunicationStatus aggregatedDownloadStatus = CommunicationStatus.OK;

    public SiteDownloadManager(Context context, int sitesToDownload) {
        this.context = context;
        this.sitesToDownload = sitesToDownload;
        ApplicationEventBroker.subscribe(ApplicationEvent.SITE_PROCESSED, this);
    }

    private synchronized void notifySiteProcessed(CommunicationStatus status) {
        AxisLog.d("Site processed with status: " + status);
        // A single ERROR sets the combined status for good; later OK reports never reset it.
        // Example: three sites reporting OK, ERROR, OK count down 2, 1, 0 and finish with ERROR.
        if (status == CommunicationStatus.ERROR) {
            aggregatedDownloadStatus = status;
        }
        // Completion triggers only when the decrement lands exactly on zero; synchronized keeps
        // concurrent events from losing a decrement.
        if (--sitesToDownload == 0) {
            new IntentHelper().startSitesActivity(context, aggregatedDownloadStatus);
            ApplicationEventBroker.unsubscribe(ApplicationEvent.SITE_PROCESSED, this);
        }
        AxisLog.d("Number of sites left to process: " + sitesToDownload);
    }

    @Override
    public void onEvent(ApplicationEvent event, Object data) {
        if (ApplicationEvent.SITE_PROCESSED.equals(event)) {
            notifySiteProcessed((CommunicationStatus) data);
        }
    }
}
