package com.dortedex.acc.video.saveclips;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.timeline.EventDb;

import java.util.List;

/**
 * Base class for saving downloaded clips.
 */
abstract class ClipSaver {

    /**
     * Enum for error codes.
     */
    enum ErrorCode {
        UNKNOWN,
        CANCELLED,
        GENERIC_WRITE_FAILURE,
        NOT_AUTHORIZED_TO_WRITE
    }

    /**
     * Interface for listener to get save error/success/progress.
     */
    interface SaveProgressListener {
        /**
         * Every callback identifies the clip by index. Only error and progress callbacks also
         * carry the total number of clips.
         */
        void onError(int clipIndex, int totalNumberOfClips, ErrorCode errorCode);
        void onProgress(int clipIndex, int totalNumberOfClips, double progress);
        void onSuccess(int clipIndex);
    }

    /**
     * Null until setSaveProgressListener is called. Subclasses reading it through
     * getSaveProgressListener must allow for null.
     */
    private SaveProgressListener saveProgressListener;

    /**
     * Set a listener to get save error/success/progress.
     * @param saveProgressListener listener.
     */
    void setSaveProgressListener(SaveProgressListener saveProgressListener) {
        this.saveProgressListener = saveProgressListener;
    }

    /**
     * Get current listener.
     * @return listener.
     */
    protected SaveProgressListener getSaveProgressListener() {
        return saveProgressListener;
    }

    /**
     * Abort current save attempt.
     */
    abstract void abort();

    /**
     * Cancel current save attempt.
     */
    abstract void cancel();

    /**
     * Save downloaded video clips.
     * @param camera The camera
     * @param fileName Common file name
     * @param startTime Start time
     * @param endTime End time
     * @param clips Events/clips to save
     */
    abstract void saveClips(Camera camera, String fileName, long startTime, long endTime, List<EventDb> clips);
}
