/*
 * Edits one camera's name inside the host activity. onCreate reads the name and two ids from the
 * fragment arguments and builds the button and name view models; onCreateView binds both to the
 * inflated layout. onViewCreated then starts two loaders, and their cursors reach the name view
 * model through CursorLoaderListener. Save starts the asynchronous save and closes the activity;
 * Cancel only closes it. Because the instance is retained, the view models outlive a rotation
 * while the view is rebuilt around them.
 */
package com.dortedex.acc.configuration.camera.name;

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
import com.dortedex.acc.databinding.FragmentCameraNameConfigurationBinding;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.EditTextErrorHandler;

public class CameraNameConfigurationFragment extends Fragment{

	public static final String TAG = "camera_name_configuration_fragment_tag";

	private CameraNameConfigurationViewModel cameraNameConfigurationViewModel;
    private TwoBottomButtonsViewModel twoBottomButtonsViewModel;

    private long myAxisCameraBaseColumnId;
	private long siteBaseColumnId;
    private String cameraName;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so onCreate and onDestroy run once, while
		// onCreateView runs again and rebinds the same view models and typed text.
		setRetainInstance(true);

        Bundle args = getArguments();
        // Without arguments there is no camera to edit, so the host activity is closed at once.
        if (args == null) {
            AxisLog.e("Unable to start CameraNameConfigurationFragment - no args");
            finish();
            return;
        }

		// cameraName must be set before initViewModels, because the view model takes it as the
		// original name to compare edits against.
		cameraName = args.getString(CameraNameConfigurationActivity.EXTRA_CAMERA_NAME);
        myAxisCameraBaseColumnId = args.getLong(CameraNameConfigurationActivity.EXTRA_MY_AXIS_CAMERA_ID_KEY);
		siteBaseColumnId = args.getLong(CameraNameConfigurationActivity.EXTRA_SITE_ID_KEY);
        
        initViewModels();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FragmentCameraNameConfigurationBinding binding = DataBindingUtil.inflate(inflater,
				R.layout.fragment_camera_name_configuration, container, false);

		// Each new view gets its own error handler, replacing the one tied to the view that
		// existed before a rotation.
		setEditTextErrorHandler(binding, cameraNameConfigurationViewModel);
		binding.setViewModel(cameraNameConfigurationViewModel);
		binding.groupCameraNameTwoBottomButtons.setTwoBottomButtonsViewModel(twoBottomButtonsViewModel);

		// Deferred with post so the selection is set on a later pass of the UI thread, once the
		// field holds its bound text; the cursor then sits after the last character.
		moveCursorToTheEndOfEditText(binding);

		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loader ids 1 and 2 must match the cases in
		// CameraNameConfigurationViewModel.updateCursor, which route camera and site cursors.
		// initLoader reuses an existing loader with the same id and redelivers its data.
		initCursorLoader(siteBaseColumnId, myAxisCameraBaseColumnId);
	}

    private final TwoBottomButtonsViewModel.TwoBottomButtonsClickListener buttonsClickListener =
            new TwoBottomButtonsViewModel.TwoBottomButtonsClickListener() {
                @Override
                public void onPositiveClick() {
                    // The save only starts here, and the activity closes without waiting for it to
                    // finish.
                    cameraNameConfigurationViewModel.saveConfigurationChangesAsync();
                    finish();
                }

                @Override
                public void onNegativeClick() {
                    CameraNameConfigurationFragment.this.finish();
                }
            };

	@Override
	public void onDestroy() {
		// Pairs with addButtonClickListener in initViewModels, so the button model no longer calls
		// back into this fragment.
		twoBottomButtonsViewModel.removeButtonClickListener(buttonsClickListener);

		super.onDestroy();
	}

	/**
	 * Values travel in the arguments Bundle because the framework keeps it and gives it back to a
	 * recreated fragment, which a constructor parameter would not survive.
	 */
	static void launchFragment(Activity activity, long siteId, long cameraId, String cameraName) {
		CameraNameConfigurationFragment fragment = new CameraNameConfigurationFragment();

		Bundle args = new Bundle();

        args.putString(CameraNameConfigurationActivity.EXTRA_CAMERA_NAME, cameraName);
		args.putLong(CameraNameConfigurationActivity.EXTRA_MY_AXIS_CAMERA_ID_KEY, cameraId);
		args.putLong(CameraNameConfigurationActivity.EXTRA_SITE_ID_KEY, siteId);

        fragment.setArguments(args);

		activity.getFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, fragment, TAG)
				.commit();
	}

	private void initCursorLoader(long siteId, long cameraId) {
		CursorLoaderListener loaderListener = new CursorLoaderListener(getActivity().getApplicationContext(), cameraNameConfigurationViewModel);

		// Loader 1 delivers the camera row, loader 2 the site row
		Bundle cameraIdArgs = new Bundle();
		cameraIdArgs.putLong("my_axis_camera_base_column_id", cameraId);
		getLoaderManager().initLoader(1, cameraIdArgs, loaderListener);

		Bundle siteIdArgs = new Bundle();
		siteIdArgs.putLong("site_id", siteId);
		getLoaderManager().initLoader(2, siteIdArgs, loaderListener);
	}

	private void initViewModels() {
        // The constructor below writes Save and Cancel labels and the initial Save enabled state
        // into this button model, so it must exist first.
        twoBottomButtonsViewModel = new TwoBottomButtonsViewModel();
        twoBottomButtonsViewModel.addButtonClickListener(buttonsClickListener);

		cameraNameConfigurationViewModel = new CameraNameConfigurationViewModel(
				getActivity().getApplicationContext(),
                twoBottomButtonsViewModel,
                cameraName);
	}

	private void setEditTextErrorHandler(FragmentCameraNameConfigurationBinding binding, CameraNameConfigurationViewModel model) {
		model.setEditTextErrorHandler(
				new EditTextErrorHandler(
						binding.editCameraNameLayout,
						binding.editCameraName,
                        ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error)));
	}

	private void finish() {
		// The keyboard is hidden before the activity closes, while a focused view and its window
		// token are still available.
		hideKeyboard();
		getActivity().finish();
	}
	
	private void hideKeyboard() {
		View view = getActivity().getCurrentFocus();
		// With no focused view or no window token, no keyboard is showing for this window and
		// nothing is done.
		IBinder token = (view != null) ? view.getWindowToken() : null;

		if (token != null) {
			InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, 0);
		}
	}

	private void moveCursorToTheEndOfEditText(FragmentCameraNameConfigurationBinding binding) {

		final EditText cameraNameEditText = binding.editCameraName;
		cameraNameEditText.post(new Runnable() {

			public void run() {
				cameraNameEditText.setSelection(cameraNameEditText.length());
			}
		});
	}
}
