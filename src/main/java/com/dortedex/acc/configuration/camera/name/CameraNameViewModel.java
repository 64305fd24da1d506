/*
 * Exposes a camera's name and an enabled flag for data binding. The name arrives from loader 1's
 * cursor and is pushed into cameraNameText. The flag is the inverse of the request scheduler's
 * updating state. An observer registered in the constructor refreshes the bindings whenever the
 * scheduler notifies, and cleanup unregisters it.
 */
package com.dortedex.acc.configuration.camera.name;

import android.database.Cursor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableField;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;

import java.util.Observable;
import java.util.Observer;

public class CameraNameViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {

	private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;

	public final ObservableField<String> cameraNameText = new ObservableField<>();

	private final Observer modelObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			// notifyChange marks every bindable property as changed, so isViewEnabled is read
			// again after each scheduler notification.
			notifyChange();
		}
	};

	public CameraNameViewModel(CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
		this.cameraConfigurationRequestScheduler = cameraConfigurationRequestScheduler;
		cameraConfigurationRequestScheduler.addObserver(modelObserver);
	}

	/**
	 * Must be called when this model is discarded; otherwise the scheduler keeps a reference to it
	 * through the observer.
	 */
	public void cleanup() {
		cameraConfigurationRequestScheduler.deleteObserver(modelObserver);
	}

    @Override
    public void updateCursor(int id, Cursor cursor) {
        // 1: camera loader
        switch (id) {
            case 1:
                updateCameraData(cursor);
                break;
        }
    }

	@Bindable
	public boolean isViewEnabled() {
		// The view is disabled for as long as the scheduler reports a request in progress.
		return !cameraConfigurationRequestScheduler.isUpdating();
	}

	private void updateCameraData(Cursor cursor) {
		// A null or empty cursor leaves the current text unchanged; otherwise only the first row's
		// name column is used.
		if (cursor == null || (cursor.getCount() <= 0)) {
			return;
		}

		cursor.moveToFirst();

		String cameraName = cursor.getString(cursor.getColumnIndex("name"));
		cameraNameText.set(cameraName);
	}
}
