/*
 * Prepares an SD card so that it ends up mounted with an ext4 file system. The public
 * prepareSdDiskAsync reads the disk's file system and status, decides which of unmount, format and
 * mount are needed, and passes those flags to a private overload that chains the steps in that
 * fixed order. Each step asks the DisksClient to start a job and then waits on it through
 * DiskJobAssistant. A final continuation turns cancellation into CancellationException and any
 * failure into DiskInstallationException, or into DiskRecoverableErrorException for a disk whose
 * mount had already failed.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.CancellationException;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixDiskFileSystem;
import com.dortedex.lib.vapix3.disks.VapixJob;

class SdCardPreparation {

  /**
   * These are compared with equals against disk.getStatus(), so a null status matches none of
   * them; "failed" is used only by the recoverable-error check.
   */
  private static final String PARAM_VALUE_STATUS_CONNECTED = "connected";
  private static final String PARAM_VALUE_STATUS_FAILED = "failed";
  private static final String PARAM_VALUE_STATUS_OK = "OK";

  private final DisksClient disksClient;
  private final DiskJobAssistant diskJobAssistant;

  SdCardPreparation() {
    this(new DisksClient(), new DiskJobAssistant());
  }

  SdCardPreparation(DisksClient disksClient, DiskJobAssistant diskJobAssistant) {
    this.disksClient = disksClient;
    this.diskJobAssistant = diskJobAssistant;
  }

  /**
   * Returns a task that completes when every needed step has finished; if a step fails, the steps
   * after it are not started. Example: a VFAT disk with status "OK" gets unmount, format and
   * mount, an ext4 disk with status "connected" gets only mount, and an ext4 disk with status "OK"
   * gets nothing.
   */
  Task<Void> prepareSdDiskAsync(final VapixDevice device, final VapixDisk disk,
                                final CancellationToken token) {
    AxisLog.i("Preparing SD card " + disk.getId() + " on device " + device);

    final boolean unmountRequired;
    final boolean formatRequired;
    final boolean mountRequired;

    final VapixDiskFileSystem fileSystem = disk.getFileSystem();
    // A NONE or VFAT disk is always reformatted, because formatDiskAsync formats to ext4; any
    // status other than "OK", including null, skips the unmount.
    if (fileSystem == VapixDiskFileSystem.VFAT || fileSystem == VapixDiskFileSystem.NONE) {
      // Treat 'none' file system as 'vfat'.
      if (!PARAM_VALUE_STATUS_OK.equals(disk.getStatus())) {
        // SD card not mounted, we only need to format and (finally) mount it.
        AxisLog.i("Disk " + disk.getId() + " is formatted with FS " + fileSystem +
                  ", format and mount required");
        unmountRequired = false;
        formatRequired = true;
        mountRequired = true;
      } else {
        // SD card already mounted.
        AxisLog.i("Disk " + disk.getId() + " is mounted with FS " + fileSystem +
                  ", unmount, format and mount required");
        unmountRequired = true;
        formatRequired = true;
        mountRequired = true;
      }
    } else if (fileSystem == VapixDiskFileSystem.EXT4) {
      // ext4 is the target file system, so it is never formatted; any status other than "OK" or
      // "connected" returns a faulted task before any job is started.
      if (PARAM_VALUE_STATUS_OK.equals(disk.getStatus())) {
        // SD card already mounted.
        AxisLog.i("Disk " + disk.getId() + " is already mounted with ext4");
        unmountRequired = false;
        formatRequired = false;
        mountRequired = false;
      } else if (PARAM_VALUE_STATUS_CONNECTED.equals(disk.getStatus())) {
        AxisLog.i("Disk " + disk.getId() + " is formatted with ext4 but not mounted, mount required");
        unmountRequired = false;
        formatRequired = false;
        mountRequired = true;
      } else {
        // SD card in unexpected state.
        final String message = "Failed to install ext4 disk with status: " + disk.getStatus();
        AxisLog.w(message);
        return Task.forError(new DiskInstallationException(message));
      }
    } else {
      // SD card formatted with unexpected file system.
      return Task.forError(new DiskInstallationException(
          "Unexpected file system on SD card: " + fileSystem));
    }
    // continueWith runs whatever the outcome, so this continuation decides how every result of the
    // step chain is reported.
    return prepareSdDiskAsync(device, disk, token, unmountRequired, formatRequired, mountRequired).continueWith(new Continuation<Void, Void>() {
      @Override
      public Void then(Task<Void> task) throws DiskInstallationException {
        // Cancellation is checked first so that a cancelled chain is not reported as an
        // installation failure.
        if (task.isCancelled()) {
          throw new CancellationException();
        }
        if (!task.isFaulted()) {
          return null;
        }

        // Example: a disk reported with file system NONE and status "failed" takes the
        // format-and-mount path; if that path fails, the caller gets DiskRecoverableErrorException
        // instead of DiskInstallationException.
        if (isMountFailureBeforePreparation(disk)) {
          throw new DiskRecoverableErrorException("Recoverable disk error - mount failure.");
        }
        throw new DiskInstallationException("Failed to prepare disk");
      }

      private boolean isMountFailureBeforePreparation(VapixDisk disk) {
        return disk != null && disk.getFileSystem() == VapixDiskFileSystem.NONE &&
               PARAM_VALUE_STATUS_FAILED.equals(disk.getStatus());
      }
    });
  }

  /**
   * Starts from an already completed task and appends one onSuccessTask per set flag, so steps run
   * as unmount, format, mount; with all flags false the completed starting task is returned
   * unchanged.
   */
  private Task<Void> prepareSdDiskAsync(final VapixDevice device, final VapixDisk disk,
                                        final CancellationToken token,
                                        boolean unmountRequired, boolean formatRequired,
                                        boolean mountRequired) {
    Task<Void> resultTask = Task.forResult(null);
    if (unmountRequired) {
      resultTask = resultTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
        public Task<Void> then(Task<Void> ignored) {
          AxisLog.i("Unmounting disk " + disk.getId());
          return unmountDiskAsync(device, disk.getId(), token);
        }
      });
    }
    if (formatRequired) {
      resultTask = resultTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
        public Task<Void> then(Task<Void> ignored) {
          AxisLog.i("Formatting disk " + disk.getId());
          return formatDiskAsync(device, disk.getId(), token);
        }
      });
    }
    if (mountRequired) {
      resultTask = resultTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
        public Task<Void> then(Task<Void> ignored) {
          AxisLog.i("Mounting disk " + disk.getId());
          return mountDiskAsync(device, disk.getId(), token);
        }
      });
    }
    return resultTask;
  }

  /**
   * Each step helper resolves when the wait task for its job resolves; if starting the job fails,
   * onSuccessTask skips the wait and passes the fault on.
   */
  private Task<Void> unmountDiskAsync(final VapixDevice device, String diskId, final CancellationToken token) {
    return disksClient.unmountDiskAsync(diskId, device, token).onSuccessTask(new Continuation<VapixJob, Task<Void>>() {
      public Task<Void> then(Task<VapixJob> task) {
        return diskJobAssistant.waitForJobAsync(device, task.getResult(), token);
      }
    });
  }

  private Task<Void> mountDiskAsync(final VapixDevice device, String diskId, final CancellationToken token) {
    return disksClient.mountDiskAsync(diskId, device, token).onSuccessTask(new Continuation<VapixJob, Task<Void>>() {
      public Task<Void> then(Task<VapixJob> task) {
        return diskJobAssistant.waitForJobAsync(device, task.getResult(), token);
      }
    });
  }

  /**
   * Always formats to ext4, whatever the disk's current file system.
   */
  private Task<Void> formatDiskAsync(final VapixDevice device, String diskId, final CancellationToken token) {
    return disksClient.formatDiskAsync(diskId, VapixDiskFileSystem.EXT4, device, token)
            .onSuccessTask(new Continuation<VapixJob, Task<Void>>() {
              public Task<Void> then(Task<VapixJob> task) {
                return diskJobAssistant.waitForJobAsync(device, task.getResult(), token);
              }
            });
  }
}
