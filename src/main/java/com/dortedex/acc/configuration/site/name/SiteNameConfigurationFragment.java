/*
 * Shows a form for renaming one site inside the activity's fragment_container. onCreate reads the
 * site id and current name from the arguments and builds the button view model and the form view
 * model. onCreateView binds both view models to the layout, and onViewCreated feeds the form view
 * model every site through loader 3. Save asks the view model to write the name, starts a site
 * sync and finishes the activity without waiting for either; Cancel only finishes. finish hides
 * the soft keyboard before closing.
 */
package com.dortedex.acc.configuration.site.name;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.databinding.FragmentSiteNameConfigurationBinding;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.EditTextErrorHandler;

/**
 * The site name form: Save stores the name, starts a site sync and closes the screen at once, as
 * the camera name screen does.
 */
public class SiteNameConfigurationFragment extends Fragment {

	/**
	 * Tag under which launchFragment adds the fragment, so the fragment manager can find it again.
	 */
	public static final String TAG = "site_name_configuration_fragment_tag";

	private SiteNameConfigurationViewModel siteNameConfigurationViewModel;
	private TwoBottomButtonsViewModel twoBottomButtonsViewModel;

	private long siteBaseColumnId;
	private String siteName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with both view models and the typed name, across configuration
		// changes instead of rebuilding it from the arguments.
		setRetainInstance(true);

		// The arguments come from launchFragment; without them there is no site to edit.
		Bundle args = getArguments();
		if (args == null) {
			AxisLog.e("Unable to start SiteNameConfigurationFragment - no args");
			finish();
			return;
		}

		siteName = args.getString(SiteNameConfigurationActivity.EXTRA_SITE_NAME);
		siteBaseColumnId = args.getLong(SiteNameConfigurationActivity.EXTRA_SITE_ID_KEY);

		twoBottomButtonsViewModel = new TwoBottomButtonsViewModel();
		twoBottomButtonsViewModel.addButtonClickListener(buttonsClickListener);
		// The view model gets the application context, which lives as long as the process, and
		// reports Save's enabled state through the shared button view model.
		siteNameConfigurationViewModel = new SiteNameConfigurationViewModel(
				getActivity().getApplicationContext(), twoBottomButtonsViewModel, siteName, siteBaseColumnId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentSiteNameConfigurationBinding binding = DataBindingUtil.inflate(inflater,
				R.layout.fragment_site_name_configuration, container, false);

		// The error handler needs views from the binding, so it can only be set here, after
		// onCreate built the view model; before this point validation only toggles Save.
		siteNameConfigurationViewModel.setEditTextErrorHandler(new EditTextErrorHandler(
				binding.editNameLayout,
				binding.siteNameEditText,
				ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error)));
		binding.setViewModel(siteNameConfigurationViewModel);
		binding.groupSiteNameTwoBottomButtons.setTwoBottomButtonsViewModel(twoBottomButtonsViewModel);

		final EditText siteNameEditText = binding.siteNameEditText;
		// Posted rather than run at once, so the cursor moves to the end of the prefilled name
		// only after the view is attached.
		siteNameEditText.post(new Runnable() {
			public void run() {
				siteNameEditText.setSelection(siteNameEditText.length());
			}
		});

		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loader 3 delivers every site: the other names and this site's sync status.
		CursorLoaderListener loaderListener = new CursorLoaderListener(getActivity().getApplicationContext(), siteNameConfigurationViewModel);
		// An empty Bundle is passed as the loader arguments; the results go to the view model's
		// updateCursor.
		getLoaderManager().initLoader(3, new Bundle(), loaderListener);
	}

	@Override
	public void onDestroy() {
		// Unregisters the same listener instance that onCreate added, so the retained button view
		// model no longer calls into this fragment.
		twoBottomButtonsViewModel.removeButtonClickListener(buttonsClickListener);
		super.onDestroy();
	}

	private final TwoBottomButtonsViewModel.TwoBottomButtonsClickListener buttonsClickListener =
			new TwoBottomButtonsViewModel.TwoBottomButtonsClickListener() {
				@Override
				public void onPositiveClick() {
					// Both calls return at once, and the activity is finished without waiting for
					// the write or the sync.
					siteNameConfigurationViewModel.saveConfigurationChangesAsync();
					new RemoteSitesManager(null, new TaskCancellation()).syncSitesAsync();
					finish();
				}

				@Override
				public void onNegativeClick() {
					finish();
				}
			};

	/**
	 * Stores the id and name under the activity's extra keys, which onCreate reads back.
	 */
	static void launchFragment(Activity activity, long siteId, String siteName) {
		SiteNameConfigurationFragment fragment = new SiteNameConfigurationFragment();
		Bundle args = new Bundle();
		args.putString(SiteNameConfigurationActivity.EXTRA_SITE_NAME, siteName);
		args.putLong(SiteNameConfigurationActivity.EXTRA_SITE_ID_KEY, siteId);
		fragment.setArguments(args);

		activity.getFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, fragment, TAG)
				.commit();
	}

	private void finish() {
		// The window token comes from the focused view; with no focused view nothing is hidden,
		// but the activity still finishes.
		View view = getActivity().getCurrentFocus();
		IBinder token = (view != null) ? view.getWindowToken() : null;
		if (token != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, 0);
		}
		getActivity().finish();
	}
}
