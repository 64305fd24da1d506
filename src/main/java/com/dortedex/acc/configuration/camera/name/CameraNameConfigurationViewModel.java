/*
 * Holds the name being typed, validates each change and uses the result to drive the Save button's
 * enabled state and the field's error text. The two loader cursors supply the camera row id, the
 * site row id and the site's sync status. Saving writes the trimmed name to the camera row and, if
 * the site was IN_SYNC, marks it MODIFIED; it then starts a remote site sync. No database write
 * happens until the camera cursor has delivered a row.
 */
package com.dortedex.acc.configuration.camera.name;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.NameValidator;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.MyAxisCameraDatabaseWriter;
import com.dortedex.acc.database.SiteDatabaseWriter;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.EditTextErrorHandler;

import java.util.Collections;

public class CameraNameConfigurationViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {
	/**
	 * Marks the ids and the sync status as not yet loaded from a cursor.
	 */
	private static final int UNINITIALIZED_VALUE = -1;

	private final TwoBottomButtonsViewModel twoBottomButtonsViewModel;

	private final MyAxisCameraDatabaseWriter myAxisCameraDatabaseWriter;
	private final SiteDatabaseWriter siteDatabaseWriter;
	private final RemoteSitesManager remoteSitesManager;

	private long cameraBaseColumnId;
	private long siteBaseColumnId;
	private int siteSyncStatus;

	private String name;

	private String emptyCameraNameString;
	private String invalidCharactersCameraNameString;

	private NameValidator cameraNameValidator;
	private EditTextErrorHandler editTextErrorHandler;
	
	/**
	 * Builds the database writers on the context's content resolver; the package-private
	 * constructor lets callers supply these collaborators instead.
	 */
	public CameraNameConfigurationViewModel(Context context, TwoBottomButtonsViewModel twoBottomButtonsViewModel, String name) {
		this(context, twoBottomButtonsViewModel,
				new MyAxisCameraDatabaseWriter(context.getContentResolver()),
				new SiteDatabaseWriter(context.getContentResolver()),
                new RemoteSitesManager(null, new TaskCancellation()),
                name);
	}

	CameraNameConfigurationViewModel(Context context, TwoBottomButtonsViewModel twoBottomButtonsViewModel,
			MyAxisCameraDatabaseWriter myAxisCameraDatabaseWriter,
			SiteDatabaseWriter siteDatabaseWriter,
			RemoteSitesManager remoteSitesManager,
            String name) {

		cameraBaseColumnId = UNINITIALIZED_VALUE;
		siteBaseColumnId = UNINITIALIZED_VALUE;
		siteSyncStatus = UNINITIALIZED_VALUE;

		this.twoBottomButtonsViewModel = twoBottomButtonsViewModel;
		this.twoBottomButtonsViewModel.positiveButtonText.set(context.getString(R.string.app_save));
		this.twoBottomButtonsViewModel.negativeButtonText.set(context.getString(R.string.app_cancel));

		this.myAxisCameraDatabaseWriter = myAxisCameraDatabaseWriter;
		this.siteDatabaseWriter = siteDatabaseWriter;
		this.remoteSitesManager = remoteSitesManager;
        
        this.name = name;

		emptyCameraNameString = context.getString(R.string.camera_configuration_error_camera_name_empty);
		invalidCharactersCameraNameString = context.getString(R.string.camera_configuration_error_camera_name_invalid_characters);

        // The original name is fixed here, so isSameAsOriginal compares against the name passed
        // in, not against later cursor data.
        cameraNameValidator = new NameValidator(name, Collections.<String>emptyList());

		// This call runs before any error handler is set, so it only sets the Save button state;
		// Save starts disabled whenever the validator reports the name as unchanged.
		updateUiComponents(name);
	}

    @Override
    public void updateCursor(int id, Cursor cursor) {
        // 1: camera loader, 2: site loader
        switch (id) {
            // Any id other than 1 or 2 is ignored.
            case 1:
                updateCameraData(cursor);
                break;
            case 2:
                updateSiteData(cursor);
                break;
        }
    }

	/**
	 * Signature matches a text-change callback; only the new text is used. Buttons and errors
	 * update before the stored name changes.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String name = s.toString();

		updateUiComponents(name);
		setName(name);
	}

	@Bindable
	public String getName() {
		return name;
	}

	void setEditTextErrorHandler(EditTextErrorHandler editTextErrorHandler) {
		this.editTextErrorHandler = editTextErrorHandler;
	}

	void saveConfigurationChangesAsync() {
		// Surrounding spaces are removed before saving, so "  Gate 2 " is stored as "Gate 2".
		String updatedName = name.trim();

		saveConfigurationChangesToDbAsync(updatedName);
		remoteSitesManager.syncSitesAsync();
	}

	private void setName(String name) {
		this.name = name;
		// data-binding id of the name property
		notifyPropertyChanged(15);
	}

	/**
	 * Start async updating of DB.
	 *
	 * Stores the new camera name and, if the site containing the camera
	 * is in sync, marks that site as MODIFIED.
	 * */
	private void saveConfigurationChangesToDbAsync(String updatedName) {
		// If the camera cursor never delivered a row, the id is still -1; the save does nothing,
		// and the site is left untouched as well.
		if (cameraBaseColumnId != UNINITIALIZED_VALUE) {
			myAxisCameraDatabaseWriter.updateMyAxisCameraInDatabaseAsync(cameraBaseColumnId, "name", updatedName);

			// The site is flagged MODIFIED only if it was IN_SYNC. siteSyncStatus stays -1 unless
			// a site row arrived, and other statuses are left as they are.
			if (siteSyncStatus == Site.SyncStatus.IN_SYNC.getValue()) {
				siteDatabaseWriter.updateSiteInDatabaseAsync(siteBaseColumnId, "sync_status", Site.SyncStatus.MODIFIED.getValue());
			}
		}
	}

	private void updateCameraData(Cursor cursor) {
		// Only the first row is read; a null or empty cursor keeps the previous id.
		if (cursor != null && (cursor.getCount() > 0)) {
			cursor.moveToFirst();

			cameraBaseColumnId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		}
	}

	private void updateSiteData(Cursor cursor) {
		// Null, closed or empty cursors keep the previous site id and status.
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
			return;
		}

		cursor.moveToFirst();

		siteBaseColumnId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		siteSyncStatus = cursor.getInt(cursor.getColumnIndex("sync_status"));
	}

	private void updateUiComponents(String name) {
		boolean isEmpty = cameraNameValidator.isEmpty(name);
		boolean containsInvalidCharacters = cameraNameValidator.containsInvalidCharacters(name);
		boolean equalsInitialValue = cameraNameValidator.isSameAsOriginal(name);

		// Save is enabled only for a non-empty name with valid characters that differs from the
		// original. With an original of "Lobby", typing "Lobby" or clearing the field leaves Save
		// disabled.
		twoBottomButtonsViewModel.positiveButtonEnabled.set(!isEmpty && !containsInvalidCharacters && !equalsInitialValue);

		// The handler is null until the fragment sets it, which includes the constructor's own
		// call.
		if (editTextErrorHandler == null) {
			return;
		}

		// The empty-name message takes precedence over the invalid-characters message; a valid
		// name hides any shown error.
		if (isEmpty) {
			editTextErrorHandler.showErrorTextAfterDelay(emptyCameraNameString);
		} else if (containsInvalidCharacters) {
			editTextErrorHandler.showErrorTextAfterDelay(invalidCharactersCameraNameString);
		} else {
			editTextErrorHandler.hideErrorText();
		}
	}
}
