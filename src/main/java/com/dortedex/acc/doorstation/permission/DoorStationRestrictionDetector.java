/*
 * Listens for camera logins and checks each logged-in device until it finds a door station or
 * intercom. For that device it checks whether the microphone permission still needs requesting or
 * background execution is restricted, and if either holds it calls the listener. Checks run as
 * tasks on a single-thread executor, so the product-type database lookup happens off the login
 * caller's thread. An atomic flag stops all later checks once the first door station is found.
 * Each restriction check reports nothing once its matching preference records that a decision was
 * made.
 */
package com.dortedex.acc.doorstation.permission;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.acc.login.CameraLoginModel;
import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DoorStationRestrictionDetector implements CameraLoginModel.CameraLoginListener {

    /**
     * onActionRequired is invoked from the executor thread, not from the thread that reported the
     * login.
     */
    public interface DoorStationMicPermissionDetectorListener {
        void onActionRequired();
    }

    private final DoorStationMicPermissionDetectorListener listener;
    private final Context context;
    private final MicPermissionPreferences micPermissionPreferences;
    private final BGExecutionPreferences bgExecutionPreferences;
    private final DeviceParamDatabaseReader paramDatabaseReader;
    private final ExecutorService doorStationPermissionExecutor;
    /**
     * Never reset in this class, so each instance reports restrictions at most once.
     */
    private final AtomicBoolean doorStationDetected = new AtomicBoolean(false);

    /**
     * Takes every collaborator as a parameter so they can be replaced; the public constructor
     * supplies the defaults.
     */
    DoorStationRestrictionDetector(final DoorStationMicPermissionDetectorListener listener,
                                   final Context context,
                                   final MicPermissionPreferences micPermissionPreferences,
                                   final DeviceParamDatabaseReader paramDatabaseReader,
                                   final BGExecutionPreferences bgExecutionPreferences,
                                   final ExecutorService doorStationPermissionExecutor) {
        this.listener = listener;
        this.context = context;
        this.micPermissionPreferences = micPermissionPreferences;
        this.bgExecutionPreferences = bgExecutionPreferences;
        this.paramDatabaseReader = paramDatabaseReader;
        this.doorStationPermissionExecutor = doorStationPermissionExecutor;
    }

    public DoorStationRestrictionDetector(final DoorStationMicPermissionDetectorListener listener,
                                          final Context context) {
        // Each instance creates its own single-thread executor, so its checks run one after
        // another in submission order.
        this(listener, context, new MicPermissionPreferences(context),
            new DeviceParamDatabaseReader(context.getContentResolver()),
            new BGExecutionPreferences(context), Executors.newSingleThreadExecutor());
    }

    @Override
    public void onCameraLoginSuccess(final Camera camera) {
        // Login success is the only callback that does work here; the other listener methods are
        // intentionally empty.
        notifyPermissionsForDoorStationAsync(camera);
    }

    @Override
    public void onFirstCameraSuccessfulLogin() {
        // No implementation needed
    }

    @Override
    public void onSiteLoginSuccess() {
        // No implementation needed
    }

    @Override
    public void onSiteLoginFailed(ConnectionStatus status) {
        // No implementation needed
    }

    private void notifyPermissionsForDoorStationAsync(final Camera camera) {
        doorStationPermissionExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Because tasks run sequentially on one thread, tasks queued behind the one that
                // set the flag see it and return at once.
                if (doorStationDetected.get()) {
                    AxisLog.i("Already found a door station. No need to continue checking and notify mic"
                        + " permission.");
                    return;
                }

                ProductType productType = paramDatabaseReader.getProductType(camera.getSerialNumber());
                // Any other product type returns without setting the flag, so later logins keep
                // being examined.
                if (productType != ProductType.DOOR_STATION && productType != ProductType.INTERCOM) {
                    return;
                }
                // Set before the restriction checks, so no further cameras are examined even when
                // neither restriction applies.
                doorStationDetected.set(true);

                // The OR short-circuits: when a mic request is needed the background check is
                // skipped, and either case yields one notification.
                if (isMicPermissionRequestRequired() || isBackgroundExecutionRestricted()) {
                    notifyRestrictionsDetected();
                }
            }
        });
    }

    public boolean isMicPermissionRequestRequired() {
        // A recorded decision yields false whatever the actual permission state is.
        if (micPermissionPreferences.isPermissionDecisionMade()) {
            AxisLog.v("Decision about microphone permission has already been made. Don't notify that"
                + " we need to ask for permission.");
            return false;
        } else {
            // Checks against the application context with a new PermissionHelper, not against the
            // context passed to the constructor.
            return !new PermissionHelper().hasPermission(AccApplication.getContext(), Manifest.permission.RECORD_AUDIO);
        }
    }

    public boolean isBackgroundExecutionRestricted() {
        // ActivityManager.isBackgroundRestricted exists only from API 28, so lower versions return
        // false before it is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Bg execution restrictions are only relevant on Android P devices and up.
            return false;
        }

        if (bgExecutionPreferences.isDecisionMade()) {
            AxisLog.d("Decision about background restrictions has already been made. Don't notify we"
                + " need to ask for permission.");
            return false;
        } else {
            return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted();
        }
    }

    private void notifyRestrictionsDetected() {
        // A null listener is allowed and turns the notification into a no-op.
        if (listener != null) {
            listener.onActionRequired();
        }
    }
}
