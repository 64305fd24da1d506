/*
 * Saves one still image to the media store off the main thread and reports the result to a
 * listener. The image comes from one of two places. It is either a bitmap given at construction,
 * or the TextureView's current frame grabbed when saveSnapshot runs. For the TextureView, the
 * second constructor picks the grab size by comparing the view's frame with the media source. The
 * write runs on an IO scope, the bitmap is recycled afterwards, and listener callbacks are
 * delivered on the main dispatcher.
 */
package com.dortedex.lib.streaming.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.TextureView
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper
import kotlin.math.abs
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveVideoSnapshotTask {
    private var context: Context
    private var mediaHelper: MediaHelper
    private var fileName: String
    /**
     * Only one source is set: bitmap by the first constructor, textureView by the second.
     * saveSnapshot branches on bitmap being null.
     */
    private var bitmap: Bitmap? = null
    private var textureView: TextureView? = null
    /**
     * Size passed to TextureView.getBitmap in the TextureView case. With a supplied bitmap, it is
     * just that bitmap's own size.
     */
    private var mediaWidth: Int
    private var mediaHeight: Int
    /**
     * Read only when a callback runs on the main dispatcher, so setting it to null before then
     * means no result is delivered.
     */
    internal var listener: SaveVideoSnapshotTaskListener?
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Saves a ready bitmap as it is. The bitmap is recycled after the save, so the caller must not
     * draw it afterwards.
     */
    constructor(
        context: Context,
        mediaHelper: MediaHelper,
        fileName: String,
        bitmap: Bitmap,
        listener: SaveVideoSnapshotTaskListener?
    ) {
        this.context = context
        this.mediaHelper = mediaHelper
        this.fileName = fileName
        this.bitmap = bitmap
        this.mediaWidth = bitmap.width
        this.mediaHeight = bitmap.height
        this.listener = listener
    }

    /**
     * The frame itself is grabbed later in saveSnapshot. Here the view's current bitmap is only
     * measured to choose the grab size.
     */
    constructor(
        context: Context,
        mediaHelper: MediaHelper,
        fileName: String,
        textureView: TextureView,
        scaleAndTranslationHandler: ScaleAndTranslationHandler,
        listener: SaveVideoSnapshotTaskListener?
    ) {
        this.context = context
        this.mediaHelper = mediaHelper
        this.fileName = fileName
        this.textureView = textureView
        this.listener = listener

        val textureViewBitmap = textureView.bitmap
        // Each spec is (pixel count, width/height ratio). A view with no bitmap gives (0, 0).
        val textureViewSpecs = textureViewBitmap?.let {
            Pair(it.width * it.height, it.width.toDouble() / it.height.toDouble())
        } ?: Pair(0, 0f)
        val mediaSourceSpecs = Pair(
            scaleAndTranslationHandler.mediaWidth * scaleAndTranslationHandler.mediaHeight,
            scaleAndTranslationHandler.mediaWidth.toDouble() / scaleAndTranslationHandler.mediaHeight.toDouble()
        )
        // Example: a 1080x608 view (ratio 1.776) and a 1920x1080 source (ratio 1.778) differ by
        // less than 0.01, and the source has more pixels, so 1920x1080 is used. A 640x480 source
        // (ratio 1.333) fails the ratio test, so the view's 1080x608 is kept. With no view bitmap,
        // the source size is used.
        val (textureViewResolution, textureViewRatio) = textureViewSpecs
        val (mediaSourceResolution, mediaSourceRatio) = mediaSourceSpecs
        // Use the media source size only when it has the same aspect ratio and more pixels
        if ((!(abs(textureViewRatio.toFloat() - mediaSourceRatio) < 0.01f) || (mediaSourceResolution <= textureViewResolution)) && textureViewBitmap != null) {
            this.mediaWidth = textureViewBitmap.width
            this.mediaHeight = textureViewBitmap.height
        } else {
            this.mediaWidth = scaleAndTranslationHandler.mediaWidth
            this.mediaHeight = scaleAndTranslationHandler.mediaHeight
        }
    }

    fun saveSnapshot() {
        var bitmap: Bitmap? = this.bitmap
        bitmap?.let {
            // Failures thrown inside the coroutine are logged and reported to the listener as an error.
            scope.launch(CoroutineExceptionHandler { _, throwable ->
                AxisLog.e("Error occurred due to: $throwable")
                // The scope's SupervisorJob stops one failed child from cancelling the scope, so
                // this reporting launch can still run.
                scope.launch(Dispatchers.Main) { listener?.onSaveSnapshotError() }
            }) {
                AxisLog.d("Trying to save a video snapshot")
                // Call the saveImageToMediaStore function and get the URI or null
                val uri = mediaHelper.saveImageToMediaStore(bitmap!!, context, fileName)

                if (uri != null) {
                    AxisLog.d("Successfully saved snapshot to file")
                } else {
                    AxisLog.e("Failed to save snapshot to file")
                }

                // Recycled whether or not the save worked, which frees the pixel memory before the
                // listener is told.
                bitmap?.recycle()
                bitmap = null
                System.gc() // Notify the GC immediately after setting the bitmap to null

                // A null URI from the media store is reported as an error.
                withContext(Dispatchers.Main) {
                    if (uri != null) {
                        listener?.onSaveSnapshotSuccess(uri)
                    } else {
                        listener?.onSaveSnapshotError()
                    }
                }
            }
        } ?: run {

            bitmap = try {
                // Grabs the current frame scaled to the size the constructor chose. If no frame is
                // available, the call ends with no callback.
                val textureViewBitmap = textureView?.getBitmap(mediaWidth, mediaHeight)

                textureViewBitmap ?: run {
                    return
                }
            } catch (e: OutOfMemoryError) {
                // A large grab size can run out of memory; this is reported to the listener
                // instead of crashing.
                AxisLog.e("OutOfMemoryError")
                scope.launch(Dispatchers.Main) { listener?.onSaveSnapshotError() }
                return
            }

            // Runs the same save, recycle and notify steps as the supplied-bitmap branch, on the
            // frame just grabbed.
            scope.launch(CoroutineExceptionHandler { _, throwable ->
                AxisLog.e("Error occurred due to: $throwable")
                scope.launch(Dispatchers.Main) { listener?.onSaveSnapshotError() }
            }) {
                AxisLog.d("Trying to save a video snapshot")

                // Call the saveImageToMediaStore function and get the URI or null
                val uri = mediaHelper.saveImageToMediaStore(bitmap!!, context, fileName)

                if (uri != null) {
                    AxisLog.d("Successfully saved snapshot to file")
                } else {
                    AxisLog.e("Failed to save snapshot to file")
                }

                bitmap?.recycle()
                bitmap = null
                System.gc() // Notify the GC immediately after setting the bitmap to null

                withContext(Dispatchers.Main) {
                    if (uri != null) {
                        listener?.onSaveSnapshotSuccess(uri)
                    } else {
                        listener?.onSaveSnapshotError()
                    }
                }
            }
        }
    }

    /**
     * Callbacks are invoked on the main dispatcher.
     */
    interface SaveVideoSnapshotTaskListener {
        fun onSaveSnapshotSuccess(uri: Uri)
        fun onSaveSnapshotError()
    }
}
