/*
 * Downloads a list of recorded clips over RTSP into files in a media directory. It reports
 * progress, each finished file, success or an error to a listener on the main thread. downloadClip
 * starts one coroutine on an IO scope, registers a progress listener with a single native client
 * and exports the clips in order. It adds up the completed length so progress spans the whole
 * list. A timeout task cancels the native client, and each progress update resets it. An error,
 * abort and cancelDownload all cancel the shared scope, which stops the remaining clips and is not
 * restarted.
 */
package com.dortedex.lib.streaming.saveclip

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.util.TimeoutTask
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient
import com.dortedex.mobileapps.rtspclient.lib.ProgressChangedListener
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadClipsTask {
    private var downloadClipListener: DownloadClipsListener? = null
    /**
     * Set only by abort() and checked after each export, so a clip that finishes after an abort
     * counts as failed.
     */
    private var abort = false
    private var fail = false
    private var rtspClient: NativeRtspClient? = null
    /**
     * Counts the clips visited in the current run, including null and sub-second ones. The
     * progress listener and the exception handler read it, and it is the count passed to
     * onSuccess.
     */
    private var eventIndex: Int = 0

    private var eventCount = 0

    // Progress for all clip lengths to be downloaded
    private var progressTotalLengthMillis: Long = 0L

    // Currently completed clip length for the progress
    private var progressCompletedLengthMillis: Long = 0L

    // Current clip's length for the progress
    private var currentEventLengthMillis: Long = 0L

    /**
     * On expiry it cancels the active native client. It is started once per run, reset by each
     * progress callback, and stopped when the list finishes or an exception is handled.
     */
    private val downloadTimeoutTask = TimeoutTask(
        "DownloadTimeoutTask",
        { rtspClient?.cancel() },
        DOWNLOAD_TIMEOUT_MILLIS
    )

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so the exception handler
     * can still launch onError on it. Once cancel() is called the scope stays cancelled, and later
     * launches on it do not run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun downloadClip(
        downloadClipsListener: DownloadClipsListener,
        mediaDir: String,
        streamAuthenticationMethod: StreamAuthenticationMethod,
        vararg params: List<ExportEvent?>
    ) {
        // Only the first vararg list is used; any further lists are ignored.
        val eventList = params.getOrNull(0)
        downloadClipListener = downloadClipsListener
        // For a null or empty list, the error is reported with index 0 and whatever eventCount
        // holds from an earlier run, since it is not reset before this point.
        if (eventList.isNullOrEmpty()) {
            AxisLog.d("Eventlist is empty, abandoning...")
            scope.launch {
                onError(0, eventCount)
            }
            return
        }

        eventIndex = 0
        eventCount = eventList.size
        val exceptionHandler = object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AxisLog.e("Error occurred due to: $exception")
                downloadTimeoutTask.stop()
                rtspClient?.unregisterProgressListener(progressChangeListener)
                scope.launch {
                    onError(eventIndex, eventCount)
                }
            }
        }

        scope.launch(exceptionHandler) {
            val tempRstpClient = NativeRtspClient()
            rtspClient = tempRstpClient
            downloadClipListener = downloadClipsListener
            progressTotalLengthMillis = getTotalLength(eventList)
            reportProgressUi(eventIndex, eventCount, 0.0)
            tempRstpClient.registerProgressListener(progressChangeListener)
            downloadTimeoutTask.start()
            eventList.forEachIndexed { clipIndex, exportEvent ->
                if (!isActive) {
                    return@forEachIndexed
                }
                // It is incremented before any skip, so null and too-short clips still count
                // toward the index sent to listeners.
                eventIndex++
                if (exportEvent == null) {
                    AxisLog.w("Failure requested for clip #$clipIndex, failing now")
                    onError(clipIndex, eventCount)
                    return@forEachIndexed
                }
                val startTimeMillis = exportEvent.offsetMillis
                // Integer division truncates: an offset of 2500 ms becomes 2 s, and a length of
                // 999 ms becomes 0 s, which skips the clip below.
                val offsetSeconds = startTimeMillis / 1000
                currentEventLengthMillis = exportEvent.lengthMillis
                val lengthSeconds = currentEventLengthMillis / 1000
                // A skipped clip adds nothing to progressCompletedLengthMillis, although
                // getTotalLength counted it; this is why progress is forced to 1.0 after the loop.
                if (lengthSeconds == 0L) {
                    return@forEachIndexed
                }
                val fileName = MediaHelper.getFilenameForRecording(
                    exportEvent.name,
                    exportEvent.startMillis + exportEvent.offsetMillis
                )

                // The name comes from the event name and its absolute start (startMillis plus
                // offsetMillis), so two events with the same name and start write to the same
                // path.
                val videoTempPath = File(mediaDir, fileName + VIDEO_EXTENSION).absolutePath

                AxisLog.d("exportEvent=$exportEvent")
                val streamingMethodsStrategy = StreamAuthenticationHelper(
                    exportEvent.streamingMethod,
                    streamAuthenticationMethod
                ).let {
                    it.shouldOnlyUseRtspAuthentication()
                }

                val response = tempRstpClient.exportClip(
                    exportEvent.rtspUrl,
                    exportEvent.streamingMethod.toString(),
                    exportEvent.additionalHeaders,
                    videoTempPath,
                    offsetSeconds,
                    lengthSeconds,
                    streamingMethodsStrategy
                )

                // A negative response is an error code from the native client, and a clip that
                // returns after abort() is also handled as failed.
                if (response >= 0x00 && !abort) {
                    progressCompletedLengthMillis += exportEvent.lengthMillis
                    reportFileDownloaded(clipIndex, eventCount, File(videoTempPath))
                } else {
                    AxisLog.e("Native export clip error: ${tempRstpClient.getErrorMessageForCode(response)}")
                    tempRstpClient.closeStream()
                    onError(clipIndex, eventCount)
                    return@forEachIndexed
                }
            } // list iteration end
            // This is reached after an error too. The reports below use withContext, which throws
            // CancellationException in a cancelled scope, so onSuccess is sent only when no clip
            // failed.
            downloadTimeoutTask.stop()
            tempRstpClient.unregisterProgressListener(progressChangeListener)
            // Make sure progress is ended with 100%
            reportProgressUi(eventCount, eventCount, 1.0)
            // Passes eventIndex, the number of clips visited, not the number of files written.
            reportSuccessUi(eventIndex)
        } // Coroutine end
    }

    /**
     * Abort any pending clip download requests
     */
    fun abort() {
        // Besides cancelling the scope, the flag makes an export that returns afterwards count as
        // failed.
        abort = true
        scope.cancel()
    }

    /**
     * Cancel the current download
     */
    fun cancelDownload() {
        // Unlike abort(), this also cancels the native client directly, and it leaves the abort
        // flag unset.
        scope.cancel()
        rtspClient?.cancel()
    }

    internal suspend fun reportProgressUi(
        index: Int,
        numberOfEvents: Int,
        progress: Double
    ) {
        // Listener callbacks run on the main dispatcher, whatever thread calls this.
        withContext(Dispatchers.Main) {
            downloadClipListener?.onProgress(
                index,
                numberOfEvents,
                progress
            )
        }
    }

    private suspend fun reportFileDownloaded(
        fileIndex: Int,
        numberOfFiles: Int,
        file: File
    ) {
        withContext(Dispatchers.Main) {
            downloadClipListener?.onFileDownloaded(
                fileIndex,
                numberOfFiles,
                file
            )
        }
    }

    private suspend fun reportSuccessUi(numberOfFiles: Int) {
        withContext(Dispatchers.Main) {
            downloadClipListener?.onSuccess(numberOfFiles)
        }
    }

    internal suspend fun reportErrorUi(
        completed: Int,
        totalRecordings: Int
    ) {
        withContext(Dispatchers.Main) {
            downloadClipListener?.onError(completed, totalRecordings)
        }
    }

    /**
     * Null events are left out, but clips shorter than one second are included even though they
     * are skipped later.
     */
    private fun getTotalLength(eventList: List<ExportEvent?>): Long {
        return eventList
            .filterNotNull()
            .map(ExportEvent::lengthMillis)
            .sum()
    }

    /**
     * It reports before cancelling, because after cancel() the withContext in reportErrorUi would
     * throw instead of calling the listener.
     */
    private suspend fun onError(eventIndex: Int, eventCount: Int) {
        fail = true
        reportErrorUi(eventIndex, eventCount)
        // Cancel any ongoing exports
        scope.cancel()
    }

    // Setup progress listener
    val progressChangeListener = ProgressChangedListener { p ->
        val totalPercentage =
            (progressCompletedLengthMillis + p * currentEventLengthMillis) / progressTotalLengthMillis
        // p is the current clip's fraction. With 60000 ms total, 20000 ms completed and a 30000 ms
        // current clip, p = 0.5 gives (20000 + 15000) / 60000 ≈ 0.58. Every callback resets the
        // timeout, so it fires only after a gap of DOWNLOAD_TIMEOUT_MILLIS with no progress.
        downloadTimeoutTask.reset()
        scope.launch {
            reportProgressUi(eventIndex, eventCount, totalPercentage)
        }
        // Cancel process if the scope is no longer active
        if (!scope.isActive) {
            // A callback that arrives after the scope is cancelled stops the native export here,
            // and the progress launch above does not run.
            rtspClient?.cancel()
        }
    }

    /**
     * Callbacks arrive on the main dispatcher. The fileIndex of onFileDownloaded is the clip's
     * position in the list. The first argument of onError is the failing clip's index, or
     * eventIndex when an exception was handled.
     */
    interface DownloadClipsListener {

        /**
         * A clip download cycle has ended
         *
         * @param fileIndex     Progress itr
         * @param numberOfFiles The number of files to be downloaded
         * @param file          The file location
         */
        fun onFileDownloaded(fileIndex: Int, numberOfFiles: Int, file: File)

        /**
         * All clip downloads are done
         *
         * @param numberOfFiles The number of files that were processed
         */
        fun onSuccess(numberOfFiles: Int)

        /**
         * Something bad happened.
         *
         * @param completed       Index of the clip where the failure occurred
         * @param totalRecordings The number of clips requested
         */
        fun onError(completed: Int, totalRecordings: Int)

        /**
         * The progress is updated.
         * @param fileIndex Progress itr
         * @param numberOfFiles The number of files to be downloaded
         * @param totalProgress 0-1
         */
        fun onProgress(
            fileIndex: Int,
            numberOfFiles: Int,
            totalProgress: Double
        )
    }

    companion object {
        private const val DOWNLOAD_TIMEOUT_MILLIS = 30000
        private const val VIDEO_EXTENSION = ".mp4"
    }

}
