/*
 * Polls one disk job on a device until it reports at least 100 progress, or gives up when progress
 * stops changing. Each poll fetches the job by disk and job ID and compares its progress with the
 * last value seen. It counts back-to-back polls with unchanged progress, then waits and polls
 * again through a new chained task. Two Captures hold this state for the whole chain of one wait,
 * and each waitForJobAsync call creates a fresh pair.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixJob;

class DiskJobAssistant {
    private static final int DEFAULT_POLL_INTERVAL_MILLIS = 5000;
    /**
     * Example: a job stuck at 0 counts 1 on the first poll and reaches 30 on the 30th poll. That
     * is 29 delays apart, about 145 seconds at the default 5000 ms, before the wait faults.
     */
    private static final int MAX_NBR_OF_POLL_REQUESTS_WITHOUT_PROGRESS = 30;

    private final DisksClient disksClient;

    DiskJobAssistant() {
        this(new DisksClient());
    }

    DiskJobAssistant(DisksClient disksClient) {
        this.disksClient = disksClient;
    }

    Task<Void> waitForJobAsync(VapixDevice device, VapixJob job, int pollIntervalMillis, CancellationToken ct) {
        Capture<Integer> lastProgressCapture = new Capture<>(0);
        // The counter starts at the initial progress value, 0, so a first poll that reports 0
        // already counts as one poll without progress.
        Capture<Integer> noProgressCounter = new Capture<>(lastProgressCapture.get());

        return waitForJobProgressAsync(device, job, pollIntervalMillis, ct, lastProgressCapture, noProgressCounter);
    }

    Task<Void> waitForJobAsync(VapixDevice device, VapixJob job, CancellationToken ct) {
        return waitForJobAsync(device, job, DEFAULT_POLL_INTERVAL_MILLIS, ct);
    }

    private Task<Void> waitForJobProgressAsync(final VapixDevice finalDevice, final VapixJob finalJob, final int finalPollInterval, final CancellationToken finalCt, final Capture<Integer> progressCapture, final Capture<Integer> noProgressCounterCapture) {
        return disksClient.getDiskJobAsync(finalDevice, finalJob.getDiskId(), finalJob.getJobId(), finalCt).onSuccessTask(new Continuation<VapixJob, Task<Void>>() {
            @Override
            public Task<Void> then(Task<VapixJob> task) throws DiskInstallationException {
                VapixJob diskJob = task.getResult();

                int progress = diskJob.getProgress();

                // 100 or more ends the wait successfully, without touching the counters.
                if (progress >= 100) {
                    return Task.forResult(null);
                }

                // Any change counts as progress, including a drop. For example, readings 10, 10,
                // 20 give counter values 0 (10 differs from the initial 0), then 1, then 0 again.
                if (progress == progressCapture.get()) {
                    noProgressCounterCapture.set(noProgressCounterCapture.get() + 1);
                } else {
                    noProgressCounterCapture.set(0);
                    progressCapture.set(progress);
                }

                if (noProgressCounterCapture.get() < MAX_NBR_OF_POLL_REQUESTS_WITHOUT_PROGRESS) {
                    // The token goes only to getDiskJobAsync; the delay itself is not given the
                    // token. Each further poll is chained as a task, not run as a nested call.
                    return Task.delay(finalPollInterval).onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) {
                            return waitForJobProgressAsync(finalDevice, finalJob, finalPollInterval, finalCt, progressCapture, noProgressCounterCapture);
                        }
                    });
                } else {
                    // Giving up
                    throw new DiskInstallationException("The job stopped making progress");
                }
            }
        });
    }
}
