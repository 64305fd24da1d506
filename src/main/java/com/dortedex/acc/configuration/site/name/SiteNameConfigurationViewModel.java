/*
 * Backs the site rename form. It keeps the typed name and checks it with a NameValidator after
 * every keystroke, then sets whether Save is enabled and which error, if any, is shown. The
 * validator starts with no other names and is rebuilt when the all-sites loader delivers its
 * cursor, and that cursor also gives this site's sync status. saveConfigurationChangesAsync hands
 * the changed row values to SiteDatabaseWriter.
 */
package com.dortedex.acc.configuration.site.name;

import android.content.ContentValues;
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
import com.dortedex.acc.database.SiteDatabaseWriter;
import com.dortedex.lib.ui.EditTextErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the edited site name, enables Save only for a valid, changed name that no other site has,
 * and on save writes the site row, marking it modified when it was in sync.
 */
public class SiteNameConfigurationViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {
	/**
	 * Marks the sync status until the sites loader has delivered the row.
	 */
	private static final int UNINITIALIZED_VALUE = -1;

	private final TwoBottomButtonsViewModel twoBottomButtonsViewModel;
	private final SiteDatabaseWriter siteDatabaseWriter;
	private final long siteBaseColumnId;
	private final String originalName;

	/**
	 * Stays -1 until a row with this site's id is read, so a save before then leaves sync_status
	 * untouched.
	 */
	private int siteSyncStatus = UNINITIALIZED_VALUE;
	private String name;

	private final String emptySiteNameString;
	private final String invalidCharactersSiteNameString;
	private final String existingSiteNameString;

	private NameValidator siteNameValidator;
	/**
	 * Null until the fragment's onCreateView sets it; until then updateUiComponents only toggles
	 * Save.
	 */
	private EditTextErrorHandler editTextErrorHandler;

	public SiteNameConfigurationViewModel(Context context, TwoBottomButtonsViewModel twoBottomButtonsViewModel, String name, long siteBaseColumnId) {
		this(context, twoBottomButtonsViewModel, new SiteDatabaseWriter(context.getContentResolver()), name, siteBaseColumnId);
	}

	SiteNameConfigurationViewModel(Context context, TwoBottomButtonsViewModel twoBottomButtonsViewModel,
			SiteDatabaseWriter siteDatabaseWriter, String name, long siteBaseColumnId) {
		this.twoBottomButtonsViewModel = twoBottomButtonsViewModel;
		// The shared buttons get their labels here, so any screen using this view model shows Save
		// and Cancel.
		this.twoBottomButtonsViewModel.positiveButtonText.set(context.getString(R.string.app_save));
		this.twoBottomButtonsViewModel.negativeButtonText.set(context.getString(R.string.app_cancel));
		this.siteDatabaseWriter = siteDatabaseWriter;
		this.siteBaseColumnId = siteBaseColumnId;
		this.originalName = name;
		this.name = name;

		emptySiteNameString = context.getString(R.string.site_name_config_error_name_empty);
		invalidCharactersSiteNameString = context.getString(R.string.site_name_config_error_name_invalid_characters);
		existingSiteNameString = context.getString(R.string.site_name_config_error_name_exists);

		// Other sites' names are added when the sites loader delivers them.
		siteNameValidator = new NameValidator(originalName, Collections.<String>emptyList());
		updateUiComponents(name);
	}

	@Override
	public void updateCursor(int id, Cursor cursor) {
		// 3: all sites loader
		if (id == 3 && cursor != null && !cursor.isClosed()) {
			// Reached only for an open cursor from loader 3; any other id, or a null or closed
			// cursor, leaves the validator as it was.
			updateSitesData(cursor);
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String name = s.toString();
		// Checks the new text before storing it; both steps use the same string, so the order does
		// not change the result.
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

	/**
	 * Stores the trimmed name and, if the site is in sync, marks it MODIFIED so that the next
	 * site sync sends the new name.
	 */
	void saveConfigurationChangesAsync() {
		ContentValues values = new ContentValues();
		// The stored name is trimmed, matching what the duplicate check compared, so " Lobby " is
		// saved as "Lobby".
		values.put("name", name.trim());
		// Only an IN_SYNC site is flagged; any other status, including the -1 held before the
		// loader delivers, is left as stored.
		if (siteSyncStatus == Site.SyncStatus.IN_SYNC.getValue()) {
			values.put("sync_status", Site.SyncStatus.MODIFIED.getValue());
		}
		siteDatabaseWriter.updateSiteInDatabaseAsync(siteBaseColumnId, values);
	}

	private void setName(String name) {
		this.name = name;
		// data-binding id of the name property
		notifyPropertyChanged(15);
	}

	private void updateSitesData(Cursor cursor) {
		List<String> siteNames = new ArrayList<>();
		int idIndex = cursor.getColumnIndex(BaseColumns._ID);
		int nameIndex = cursor.getColumnIndex("name");
		int syncStatusIndex = cursor.getColumnIndex("sync_status");
		// Walks every row from the first; an empty cursor leaves siteNames empty and the sync
		// status unchanged.
		for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
			if (cursor.getLong(idIndex) == siteBaseColumnId) {
				// Only the row whose _id equals the edited site's id sets the sync status.
				siteSyncStatus = cursor.getInt(syncStatusIndex);
			}
			siteNames.add(cursor.getString(nameIndex));
		}
		// The validator leaves the original name out of the existing names.
		siteNameValidator = new NameValidator(originalName, siteNames);
		// Re-checks the current text against the new names, so a name typed before the load is
		// judged again.
		updateUiComponents(name);
	}

	private void updateUiComponents(String name) {
		boolean isEmpty = siteNameValidator.isEmpty(name);
		boolean containsInvalidCharacters = siteNameValidator.containsInvalidCharacters(name);
		// Only the duplicate check trims, so " Lobby " counts as existing when another site is
		// named "Lobby".
		boolean alreadyExists = siteNameValidator.doesAlreadyExist(name.trim());
		boolean equalsInitialValue = siteNameValidator.isSameAsOriginal(name);

		// Save needs all four checks to pass; typing the original name back disables Save without
		// showing an error.
		twoBottomButtonsViewModel.positiveButtonEnabled.set(!isEmpty && !containsInvalidCharacters && !alreadyExists && !equalsInitialValue);

		if (editTextErrorHandler == null) {
			return;
		}

		// At most one error is shown, in this priority: empty, then invalid characters, then
		// duplicate; otherwise any error is hidden.
		if (isEmpty) {
			editTextErrorHandler.showErrorTextAfterDelay(emptySiteNameString);
		} else if (containsInvalidCharacters) {
			editTextErrorHandler.showErrorTextAfterDelay(invalidCharactersSiteNameString);
		} else if (alreadyExists) {
			editTextErrorHandler.showErrorTextAfterDelay(existingSiteNameString);
		} else {
			editTextErrorHandler.hideErrorText();
		}
	}
}
