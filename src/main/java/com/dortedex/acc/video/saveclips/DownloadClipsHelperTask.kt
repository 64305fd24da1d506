/*
 * Turns timeline events into clip export entries limited to a requested time window, then hands
 * them to a DownloadClipsTask on the main thread. download runs its work in a coroutine on the IO
 * dispatcher. For each event it computes the offset and length that fall inside the window, and
 * refreshes events with a truncated start through updateEvent first. It stops at the first event
 * with no length left. downloadOffset carries the end of the previous clip so the next clip starts
 * after it, and cancelDownload and abort act on the coroutine and on the task once it exists.
 */
package com.dortedex.acc.video.saveclips

import bolts.CancellationTokenSource
import com.dortedex.acc.connectionconfiguration.HttpsUrlHelper
import com.dortedex.acc.data.Camera
import com.dortedex.acc.timeline.TimeboxUpdater
import com.dortedex.acc.video.VideoUrlHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask
import com.dortedex.lib.streaming.saveclip.ExportEvent
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.vapix3.timebox.TimeboxClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class DownloadClipsHelperTask : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = mainJob + Dispatchers.IO

    /**
     * Cancelling this job through cancelDownload also cancels every coroutine later launched in
     * this scope, so a cancelled instance starts no new download.
     */
    private val mainJob = SupervisorJob()
    /**
     * Assigned only after the clip list is built, so a cancel or abort before that point does not
     * reach a task.
     */
    internal var downloadClipsTask: DownloadClipsTask? = null

    fun download(events: List<EventDb>, camera: Camera, password: String, downloadStartMillis: Long, downloadEndMillis: Long, downloadListener: DownloadClipsTask.DownloadClipsListener, mediaDir: String) {
        // An error before the download starts is logged and reported as a failure at the first clip.
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
            // The listener is always told that the first of events.size clips failed, on the main
            // dispatcher.
            launch(Dispatchers.Main) { downloadListener.onError(0, events.size) }
        }

        launch(errorHandler) {
            val videoUrlHelper = VideoUrlHelper(camera, password)
            val clips = mutableListOf<ExportEvent?>()
            val cancelToken = CancellationTokenSource()

            // Milliseconds from downloadStartMillis to the end of the last added clip; it moves
            // the start of the window forward for each later event.
            var downloadOffset: Long = 0
            for (eventDb in events) {
                // Returns false when the event has no part inside the window, which ends the loop
                // and skips all remaining events, and true after adding a clip.
                val contd = { it: EventDb ->
                    val offsetMillis = getOffsetMillis(it, downloadStartMillis, downloadOffset)
                    val lengthMillis = getLengthMillis(it, downloadStartMillis, downloadEndMillis, offsetMillis)

                    if(lengthMillis <= 0) {
                        // Example: window 1000..5000 and event 6000..7000 give offset 0 and length
                        // 5000 - 6000 = -1000, so the loop stops here.
                        false
                    } else {
                        val streamUrl = videoUrlHelper.getRtspRecordingUrl(it.id).toString()
                        // HTTPS is chosen per stream URL together with the camera serial number.
                        val streamingMethod = when(HttpsUrlHelper.shouldUseHttps(streamUrl, camera.serialNumber)) {
                            true -> StreamingMethod.RTSP_OVER_HTTPS
                            false -> StreamingMethod.RTSP_OVER_HTTP
                        }
                        val exportEvent = ExportEvent(
                                camera.identifier,
                                streamUrl,
                                streamingMethod,
                                videoUrlHelper.getAdditionalHeaders(streamUrl),
                                it.originalStartTimeMillis,
                                it.endTimeMillis,
                                offsetMillis,
                                lengthMillis
                        )
                        clips.add(exportEvent)
                        downloadOffset = it.endTimeMillis - downloadStartMillis
                        true
                    }
                }

                // An event whose start was truncated is updated from the camera before its offset
                // and length are computed.
                if (eventDb.isStartTimeTruncated) {
                    if (updateEvent(camera, password, eventDb, cancelToken)) {
                        if(!contd(eventDb))
                            break
                    } else {
                        AxisLog.e("Failed to update event, adding null to list of clips to trigger DL failure later")
                        // The loop still goes on to the next event after this null entry.
                        clips.add(null)
                    }
                } else {
                    if(!contd(eventDb))
                        break
                }
            }

            downloadClipsTask = DownloadClipsTask()
            // The task is created on the IO thread, but downloadClip is always called on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                downloadClipsTask?.downloadClip(downloadListener, mediaDir, camera.streamAuthenticationMethod, clips)
            }
        }
    }

    fun cancelDownload() {
        AxisLog.d("Cancel video download.")
        // Cancels mainJob through this scope, stopping the clip building if it is still running.
        cancel()
        downloadClipsTask?.cancelDownload()
    }

    fun abort() {
        downloadClipsTask?.abort()
    }

    // Offset into the event's original start time where the download begins, or 0 if it starts before it
    internal fun getOffsetMillis(it: EventDb, downloadStartMillis: Long, downloadOffset: Long): Long {
        // Example: downloadStartMillis 1000, downloadOffset 500 and an event starting at 1200 give
        // 1500 - 1200 = 300.
        val offsetMillis =
                if (it.originalStartTimeMillis < (downloadStartMillis + downloadOffset)) {
                    (downloadStartMillis + downloadOffset) - it.originalStartTimeMillis
                } else 0
        return offsetMillis
    }

    // Length of the part of the event that lies inside the download range, see getOffsetMillis()
    internal fun getLengthMillis(it: EventDb, downloadStartMillis: Long, downloadEndMillis: Long, offsetMillis: Long): Long {
        // Example: event 1200..4000, window 1000..3000, offset 300 give min(4000, 3000) -
        // max(1500, 1000) = 1500; a result of zero or less means nothing is left to download.
        val max = Math.min(it.endTimeMillis, downloadEndMillis)
        val adjustedOrigStartTime = it.originalStartTimeMillis + offsetMillis
        val min = Math.max(adjustedOrigStartTime, downloadStartMillis)
        return max - min
    }

    /**
     * Runs a [TimeboxUpdater] for the event and waits until it reports back through its
     * [TimeboxUpdater.UpdateEventListener] or the update is cancelled.
     * Returns true if the event update was done, false if it failed or was cancelled.
     */
    internal fun updateEvent(camera: Camera, password: String, event: EventDb, cancellationTokenSource: CancellationTokenSource): Boolean {
        // Written by the listener callbacks and read only after the polling loop has ended.
        var updateEventResult = false
        val updateThread = object : Thread() {
            @Volatile
            private var done: Boolean = false

            private val doneListener = object : TimeboxUpdater.UpdateEventListener {
                override fun onEventUpdateDone() {
                    updateEventResult = true
                    done = true
                }

                override fun onEventUpdateError() {
                    updateEventResult = false
                    done = true
                }
            }

            override fun run() {
                val ct = cancellationTokenSource.token
                val updater = TimeboxUpdater(doneListener, TimeboxClient(), camera.toVapixDevice(password), ct)
                updater.execute(event)

                // Polls every 20 ms until a callback sets done or the token is cancelled; a cancel
                // leaves updateEventResult false.
                while (!done) {
                    if (ct.isCancellationRequested) {
                        break
                    }
                    try {
                        Thread.sleep(20)
                    } catch (e: InterruptedException) {
                        AxisLog.d("interrupted")
                        // Cancelling the token makes the next loop check break out.
                        cancellationTokenSource.cancel()
                    }
                }
            }
        }
        // run() executes the polling loop on the calling coroutine thread, which blocks until the
        // update finishes or is cancelled.
        updateThread.run()
        try {
            updateThread.join()
        } catch (e: InterruptedException) {
            AxisLog.d("interrupted")
            cancellationTokenSource.cancel()
        }
        return updateEventResult
    }
}
