/*
 * Base view model for one switch row bound to a CameraConfigurationRequestScheduler. The
 * constructor registers an observer and an error listener on the scheduler, and cleanup removes
 * both; until it is called, the scheduler keeps a reference to this model. A touch sets a flag, so
 * switchToggled can tell a user toggle from a programmatic one and forward only the user toggle to
 * the subclass. While any scheduler request is in progress, the view is disabled and its icon
 * dimmed.
 */
package com.dortedex.acc.configuration.camera;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.dortedex.lib.log.AxisLog;

import java.util.Observable;
import java.util.Observer;

public abstract class SwitchViewModel extends BaseObservable {

    private static final float ALPHA_ENABLED_VIEW = 1f;
    private static final float ALPHA_DISABLED_VIEW = 0.15f;

    public final ObservableField<String> title = new ObservableField<>("");
    public final ObservableField<String> subtitle = new ObservableField<>("");
    public final ObservableBoolean subtitleVisible = new ObservableBoolean(false);
    public final ObservableBoolean switchOn = new ObservableBoolean(false);
    public final ObservableBoolean switchEnabled = new ObservableBoolean(false);
    public final ObservableBoolean switchVisible = new ObservableBoolean(false);
    public final ObservableBoolean iconVisible = new ObservableBoolean(false);
    public final ObservableField<Drawable> iconDrawable = new ObservableField<>();

    private boolean userInteraction = false;
    private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;

    /**
     * The scheduler posts its notifications to the UI thread. The subclass hook runs first, then
     * notifyChange refreshes every binding of this model.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            onSchedulerStateChanged();
            notifyChange();
        }
    };

    private final CameraConfigurationRequestScheduler.ErrorListener schedulerErrorListener = new CameraConfigurationRequestScheduler.ErrorListener() {
        @Override
        public void onError() {
            onSchedulerError();
        }
    };


    public SwitchViewModel(CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        this.cameraConfigurationRequestScheduler = cameraConfigurationRequestScheduler;
        cameraConfigurationRequestScheduler.addObserver(modelObserver);
        cameraConfigurationRequestScheduler.addErrorListener(schedulerErrorListener);
    }

    public void cleanup() {
        cameraConfigurationRequestScheduler.removeErrorListener(schedulerErrorListener);
        cameraConfigurationRequestScheduler.deleteObserver(modelObserver);
    }

    /**
     * Disabled while any queued request is running, including requests for other switches on the
     * same scheduler.
     */
    @Bindable
    public boolean isViewEnabled() {
        return !cameraConfigurationRequestScheduler.isUpdating();
    }

    @Bindable
    public abstract boolean isLoadingIndicationVisible();

    @Bindable
    public float getIconAlphaValue() {
        // Full opacity when enabled, 0.15 while any request is running.
        return isViewEnabled() ? ALPHA_ENABLED_VIEW : ALPHA_DISABLED_VIEW;
    }

    protected CameraConfigurationRequestScheduler getScheduler() {
        return cameraConfigurationRequestScheduler;
    }

    protected void onSchedulerError() {}

    protected void onSchedulerStateChanged() {}

    /**
     * Returns false so the touch is not consumed and the switch still toggles; only lifting the
     * finger marks the next toggle as user-initiated.
     */
    public boolean onTouch(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            userInteraction = true;
        }
        return false;
    }

    public abstract void iconTapped();

    public void switchToggled(boolean switchOn) {
        // The field is updated before the check, so programmatic changes still keep the bound
        // state in sync.
        this.switchOn.set(switchOn);

        if(!userInteraction) {
            AxisLog.d("Toggle not initiated by user. No further action needed.");
            return;
        }

        // The flag is reset before forwarding, so one touch produces at most one call to
        // switchToggledByUser.
        userInteraction = false;
        switchToggledByUser(switchOn);
    }

    public abstract void switchToggledByUser(boolean switchOn);
}
