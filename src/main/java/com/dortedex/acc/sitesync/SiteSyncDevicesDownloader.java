/*
 * Downloads one site's details from the site sync service and turns them into a SiteStructure for
 * the listener. getSiteDevicesAsync runs a Bolts chain: first the blocking fetch on a background
 * thread, then conversion of video sources to cameras, flattening of their device links and
 * wrapping of non-camera devices, then delivery on callbackExecutor. The shared TaskCancellation
 * is checked before building and again before delivery, and a cancellation seen at the delivery
 * step suppresses both listener calls. Any exception along the chain skips the remaining success
 * steps and ends in the final continueWith, which logs it and calls onError.
 */
package com.dortedex.acc.sitesync;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.sitesync.rest.autogen.model.NonCameraDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;
import com.dortedex.acc.sitesync.rest.autogen.model.VideoSourceDetail;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class SiteSyncDevicesDownloader {
    /**
     * Fetches the site details; its getSite call blocks, so it is only invoked from the background
     * task.
     */
    private final SiteSyncClient siteSyncClient;
    /**
     * Executor on which the delivery and error steps run, and thus the one on which every listener
     * method is called.
     */
    private final Executor callbackExecutor;
    /**
     * Polled at each step; it only suppresses work and callbacks, because it is not passed to
     * getSite and so the request itself is not aborted.
     */
    private final TaskCancellation cancellation;
    /**
     * Shared with the caller: setCameraCount writes to this same object, and it is the site placed
     * in the SiteStructure.
     */
    private final Site site;
    private final SiteSyncDevicesDownloaderListener listener;

    /**
     * Receives the finished SiteStructure via onAllSiteDevicesDownloaded, or onError inherited
     * from ErrorListener when a step fails; both are called on callbackExecutor.
     */
    public interface SiteSyncDevicesDownloaderListener extends ErrorListener {
        void onAllSiteDevicesDownloaded(SiteStructure siteStructure);
    }

    /**
     * Default wiring: a new client and Bolts' UI thread executor, so the listener is called on the
     * main thread.
     */
    SiteSyncDevicesDownloader(SiteSyncDevicesDownloaderListener listener, TaskCancellation cancellation, Site site) {
        this(new SiteSyncClient(), Task.UI_THREAD_EXECUTOR, listener, cancellation, site);
    }

    /**
     * Takes the client and executor as parameters, so a stub client and a same-thread executor can
     * be passed in.
     */
    SiteSyncDevicesDownloader(SiteSyncClient siteSyncClient, Executor callbackExecutor, SiteSyncDevicesDownloaderListener listener, TaskCancellation cancellation, Site site) {
        this.siteSyncClient = siteSyncClient;
        this.callbackExecutor = callbackExecutor;
        this.listener = listener;
        this.cancellation = cancellation;
        this.site = site;
    }

    /**
     * Starts the download and returns at once; results arrive only through the listener, and the
     * Bolts task is not kept, so the caller cannot wait on it.
     */
    void getSiteDevicesAsync() {
        final String siteId = site.getSiteId();
        AxisLog.d("Get site with id " + siteId + " from remote");
        Task
                .callInBackground(new Callable<SiteDetailResponse>() {
                    @Override
                    public SiteDetailResponse call() throws SiteSyncException {
                        // Runs on a Bolts background thread; a SiteSyncException thrown here
                        // faults the task and skips both onSuccess steps.
                        return siteSyncClient.getSite(siteId);
                    }
                })
                .onSuccess(new Continuation<SiteDetailResponse, SiteStructure>() {
                    @Override
                    public SiteStructure then(Task<SiteDetailResponse> task) {
                        // No executor is given, so this runs on the thread that finished the
                        // fetch, not on callbackExecutor; the null returned on cancellation is
                        // paired with the check in the next step.
                        if (cancellation.isCancelled()) {
                            return null;
                        }

                        AxisLog.d("Site with id " + siteId + " successfully downloaded");
                        SiteDetailResponse siteDetailResponse = task.getResult();

                        // Retrieve the list of cameras
                        List<VideoSourceDetail> videoSources = siteDetailResponse.getVideoSourceList();
                        // Sources the builder rejects are dropped, so cameras can be shorter than
                        // videoSources.
                        List<MyAxisCamera> cameras = toMyAxisCameras(videoSources);

                        // Retrieve list of device links
                        List<DeviceLink> deviceLinks = getDeviceLinksForVideoSources(videoSources);

                        // Retrieve list of site certificates
                        List<Certificate> certificates = siteDetailResponse.getCertificateList();

                        // Retrieve the list of non-camera devices
                        List<NonCameraDevice> nonCameraDeviceList = siteDetailResponse.getNonCameraDeviceList();
                        List<com.dortedex.acc.data.NonCameraDevice> siteDevices = toSiteDevice(nonCameraDeviceList);

                        // The count reflects only accepted cameras: with 3 video sources of which
                        // 1 is rejected, the site's camera count becomes 2. This mutates the
                        // caller's Site outside callbackExecutor.
                        site.setCameraCount(cameras.size());
                        return new SiteStructure(site, cameras, siteDevices, deviceLinks, certificates);
                    }
                })
                .onSuccess(new Continuation<SiteStructure, Void>() {
                               @Override
                               public Void then(Task<SiteStructure> task) {
                                   // Checked again because cancellation may be requested while the
                                   // structure was being built; the result is ignored then.
                                   if (cancellation.isCancelled()) {
                                       AxisLog.d("Get site request for id " + siteId + " was cancelled");
                                       return null;
                                   }

                                   SiteStructure siteStructure = task.getResult();

                                   AxisLog.d("Camera count updated to " + siteStructure.getCameras().size() + " for site: " + site.getSiteId());
                                   AxisLog.d("Number of non-camera devices found: "+siteStructure.getNonCameraDevices().size()+" for site: "+site.getSiteId());

                                   listener.onAllSiteDevicesDownloaded(siteStructure);
                                   return null;
                               }
                           },
                        callbackExecutor)
                .continueWith(new Continuation<Void, Void>() {
                                  @Override
                                  public Void then(Task<Void> task) {
                                      // Runs after success, fault or cancellation of the chain
                                      // alike; only a fault not masked by cancellation becomes
                                      // onError, so a fault during a cancelled request is not
                                      // reported.
                                      if (!cancellation.isCancelled() && task.isFaulted()) {
                                          AxisLog.e("Get site request for id " + siteId + " failed", task.getError());
                                          listener.onError();
                                      }

                                      return null;
                                  }
                              },
                        callbackExecutor);
    }

    /**
     * Converts each video source with MyAxisCamera.Builder; an IllegalArgumentException from the
     * builder is logged and that source skipped, so one bad entry does not fail the whole site.
     * Other exceptions propagate and fault the chain.
     */
    private List<MyAxisCamera> toMyAxisCameras(List<VideoSourceDetail> videoSources) {
        List<MyAxisCamera> cameras = new ArrayList<>();

        for (int videoSourceIdx = 0; videoSourceIdx < videoSources.size(); videoSourceIdx++) {
            try {
                VideoSourceDetail videoSource = videoSources.get(videoSourceIdx);
                MyAxisCamera camera = new MyAxisCamera.Builder()
                        .fromRestSiteApiCamera(videoSource)
                        .site(site)
                        .build();
                cameras.add(camera);
            } catch (IllegalArgumentException e) {
                AxisLog.e("Invalid camera received from remote site sync service: ", e);
            }
        }

        return cameras;
    }

    /**
     * Flattens the device links of every video source into one list, in source order; a source
     * with a null link list contributes nothing. Links come from all sources, including any
     * rejected in toMyAxisCameras.
     */
    private List<DeviceLink> getDeviceLinksForVideoSources(List<VideoSourceDetail> videoSources) {
        List<DeviceLink> deviceLinks = new ArrayList<>();
        for(VideoSourceDetail videoSource : videoSources) {
            List<DeviceLink> videoSourceDeviceLinks = videoSource.getDeviceLinkList();

            if(videoSourceDeviceLinks != null) {
                deviceLinks.addAll(videoSourceDeviceLinks);
            }
        }

        return deviceLinks;
    }

    /**
     * Wraps each REST NonCameraDevice in the data-layer class of the same simple name, hence the
     * fully qualified names; unlike toMyAxisCameras, nothing is filtered here.
     */
    private List<com.dortedex.acc.data.NonCameraDevice> toSiteDevice(List<NonCameraDevice> nonCameraDevices) {
        List<com.dortedex.acc.data.NonCameraDevice> siteDevice = new ArrayList<>();

        for(NonCameraDevice nonCameraDevice: nonCameraDevices)
            siteDevice.add(new com.dortedex.acc.data.NonCameraDevice(nonCameraDevice));

        return siteDevice;
    }
}
