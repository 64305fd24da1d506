/*
 * Works out which optional live-view features (audio, light control, door and PTZ) a device
 * offers, and tells registered listeners when the answers change. fetchFeatureSupportAsync starts
 * two independent chains. One reads audio, light control and product type from the local database
 * on a background thread. The other reads the stored PTZ status and falls back to asking the
 * camera when that status is missing. Each chain writes atomic flags that the getters read at any
 * time, and each notifies listeners on the UI thread separately, so one fetch can call a listener
 * twice. Flags start false and keep their previous values until the matching chain overwrites
 * them.
 */
package com.dortedex.acc.video.live;

import android.content.ContentResolver;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsPtz;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseFetcher;
import com.dortedex.acc.device.lightcontrol.LightControlDatabaseFetcher;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.device.ptz.PtzStatus;
import com.dortedex.acc.device.ptz.PtzStatusDatabaseFetcher;
import com.dortedex.acc.device.ptz.PtzStatusDatabaseWriter;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.ptz.PtzClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LivePossibleFeatures {

    public interface LiveViewFeaturesListener {
        void onLiveViewFeaturesUpdated();
    }

    /**
     * These flags are written from background continuations and read through the getters from any
     * thread, which is why they are atomic.
     */
    private final AtomicBoolean isAudioEnabled = new AtomicBoolean();
    private final AtomicBoolean isLightControlSupported = new AtomicBoolean();
    private final AtomicBoolean isDoorAvailable = new AtomicBoolean();
    private final AtomicBoolean isPtzSupported = new AtomicBoolean();

    private final ContentResolver contentResolver;
    private final DeviceParamDatabaseReader deviceParamDatabaseReader;
    private final PtzStatusDatabaseFetcher ptzStatusDatabaseFetcher;
    private final PtzStatusDatabaseWriter ptzStatusDatabaseWriter;

    /**
     * A copy-on-write list lets notifyListeners iterate over a snapshot while listeners are added
     * or cleared, without a ConcurrentModificationException.
     */
    private List<LiveViewFeaturesListener> listeners = new CopyOnWriteArrayList<>();

    public LivePossibleFeatures(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.deviceParamDatabaseReader = new DeviceParamDatabaseReader(contentResolver);
        this.ptzStatusDatabaseFetcher = new PtzStatusDatabaseFetcher(contentResolver);
        this.ptzStatusDatabaseWriter = new PtzStatusDatabaseWriter(contentResolver);
    }

    /**
     * The PTZ chain is started but not returned, so the returned task covers only the database
     * flags. A PTZ failure is logged inside its own chain and never reaches the caller.
     */
    public Task<Void> fetchFeatureSupportAsync(int videoSourceId, VapixDevice device) {
        fetchPtzSupportAsync(videoSourceId, device);
        return fetchFromDbAsync(device.getSerialNumber(), videoSourceId);
    }

    /**
     * The three reads run in order on one background thread. If one throws, the later reads are
     * skipped and listeners are not notified, but flags that were already set keep their new
     * values. The continuation handles the fault itself, so the returned task does not fault when
     * the reads fail.
     */
    private Task<Void> fetchFromDbAsync(final String serialNumber, final int videoSourceId) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                fetchAudioStatus(serialNumber, videoSourceId);
                fetchLightControlSupport(serialNumber);
                fetchDoorSupport(serialNumber);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (task.isFaulted()) {
                    AxisLog.e("Failed to fetch parameters from the database.");
                } else {
                    notifyListeners();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The resulting task is not kept, so nothing can wait on it. A failure ends in a log line and
     * no notification.
     */
    private void fetchPtzSupportAsync(int videoSourceId, VapixDevice device) {
        fetchPtzSupportFromDbOrCameraAsync(videoSourceId, device)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        if (task.isFaulted()) {
                            AxisLog.e("Failed to fetch PTZ support status.");
                        } else {
                            notifyListeners();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    public void addListener(LiveViewFeaturesListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean isAudioEnabled() {
        return isAudioEnabled.get();
    }

    public boolean isLightControlSupported() {
        return isLightControlSupported.get();
    }

    public boolean isDoorAvailable() {
        return isDoorAvailable.get();
    }

    public boolean isPtzSupported() {
        return isPtzSupported.get();
    }

    /**
     * Only AudioStatus.ENABLED sets the flag; any other status, null included, clears it.
     */
    private void fetchAudioStatus(String serialNumber, int videoSourceId) {
        AudioStatusDatabaseFetcher audioStatusDatabaseFetcher = new AudioStatusDatabaseFetcher(contentResolver);
        AudioStatus audioStatus = audioStatusDatabaseFetcher.fetchAudioStatus(serialNumber, videoSourceId);
        AxisLog.d("Audio status fetched from DB: " + audioStatus);
        isAudioEnabled.set(audioStatus == AudioStatus.ENABLED);
    }

    private void fetchLightControlSupport(String serialNumber) {
        boolean isLightControlSupported = LightControlDatabaseFetcher.isLightControlSupported(contentResolver, serialNumber);
        AxisLog.d("Light control support fetched from DB. Supported: " + isLightControlSupported);
        this.isLightControlSupported.set(isLightControlSupported);
    }

    /**
     * Both door stations and intercoms count as door devices; any other product type, or null,
     * clears the flag.
     */
    private void fetchDoorSupport(String serialNumber) {
        ProductType productType = deviceParamDatabaseReader.getProductType(serialNumber);
        this.isDoorAvailable.set(productType == ProductType.DOOR_STATION || productType == ProductType.INTERCOM);
    }

    /**
     * The database is consulted first, and the camera is queried only when that read faults or
     * yields UNKNOWN. A stored SUPPORTED or UNSUPPORTED therefore avoids the network call. The
     * final onSuccess runs only if the chosen task succeeded, so a camera failure leaves the
     * previous flag value and surfaces as a fault in fetchPtzSupportAsync.
     */
    private Task<Void> fetchPtzSupportFromDbOrCameraAsync(final int videoSourceId, final VapixDevice device) {
        return ptzStatusDatabaseFetcher.fetchPtzStatusAsync(device.getSerialNumber(), videoSourceId)
                .continueWithTask(new Continuation<PtzStatus, Task<PtzStatus>>() {
                    @Override
                    public Task<PtzStatus> then(Task<PtzStatus> task) {
                        PtzStatus ptzStatus = task.getResult();
                        AxisLog.d("PTZ status fetched from DB: " + ptzStatus);

                        if (task.isFaulted() || ptzStatus == PtzStatus.UNKNOWN) {
                            return fetchPtzSupportFromCameraAsync(videoSourceId, device);
                        }
                        // A successful read with a known status is passed through unchanged.
                        return task;
                    }

                })
                .onSuccess(new Continuation<PtzStatus, Void>() {
                    @Override
                    public Void then(Task<PtzStatus> task) {
                        isPtzSupported.set(task.getResult() == PtzStatus.SUPPORTED);
                        return null;
                    }
                });
    }

    /**
     * The token's source is dropped straight away, so nothing here cancels the request.
     */
    private Task<PtzStatus> fetchPtzSupportFromCameraAsync(final int videoSourceId, final VapixDevice device) {
        CancellationToken cancellationToken = new CancellationTokenSource().getToken();
        return new PtzClient()
                .getInfoAsync(videoSourceId, device, cancellationToken)
                .onSuccess(new Continuation<Map<String, String>, PtzStatus>() {
                    @Override
                    public PtzStatus then(Task<Map<String, String>> task) {
                        // Any non-null info map, even an empty one, means SUPPORTED, and only a
                        // null result means UNSUPPORTED. The status is then written to the
                        // database so later fetches find it there, and it is also reported to
                        // analytics.
                        PtzStatus status = task.getResult() != null ? PtzStatus.SUPPORTED : PtzStatus.UNSUPPORTED;
                        AxisLog.d("PTZ status fetched from camera: " + status.name());
                        ptzStatusDatabaseWriter.writePtzStatusAsync(status, device.getSerialNumber(), videoSourceId);
                        AnalyticsPtz.logPtzSupport(status);

                        return status;
                    }
                });
    }

    /**
     * Both callers run this on Task.UI_THREAD_EXECUTOR, so listener callbacks always arrive on the
     * UI thread.
     */
    private void notifyListeners() {
        for (LiveViewFeaturesListener listener : listeners) {
            listener.onLiveViewFeaturesUpdated();
        }
    }
}
