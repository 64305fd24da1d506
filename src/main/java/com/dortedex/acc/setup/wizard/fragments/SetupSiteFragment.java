/*
 * Collects a site name, a password and its confirmation, and keeps a CreateSiteModel in step with
 * every edit before handing it to the hosting activity. onAttach binds the activity as the
 * CreateSiteListener. onCreate builds the model once and retains the fragment. onCreateView seeds
 * the model from the "siteName", "password" and "confirmPassword" arguments, fills the fields and
 * attaches one shared TextWatcher to all three. Each text change re-reads every field into the
 * model, enables Continue only when both name and password are valid, and changes error text only
 * when a validation status differs from the last one seen.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;
import com.dortedex.lib.ui.EditTextErrorHandler;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Handles the Setup flow of the site including inputs for site name and password.
 */
public class SetupSiteFragment extends Fragment {

    public final static String FRAGMENT_TAG = "SETUP_SITE_FRAGMENT";
    /**
     * Delay in milliseconds passed to the password error handler, but only for the MISMATCH and
     * EMPTY statuses; the INVALID_CHAR paths call the overload without a delay.
     */
    private static final long WARNING_TIMER_MILLIS = 1200;
    /**
     * Default for absent arguments, so the model gets this value instead of null when the fragment
     * is opened without earlier input.
     */
    private static final String EMPTY_STRING_VALUE = "";
    private EditText siteNameEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private Button continueButton;
    /**
     * Bound to the name field's layout in onCreateView, and used only by handleNameErrors.
     */
    private EditTextErrorHandler editNameTextErrorHandler;
    /**
     * Bound to the confirmation field's layout, so every password error, including one caused by
     * the first password field, appears under the confirmation input.
     */
    private EditTextErrorHandler editPasswordTextErrorHandler;
    /**
     * Assigned in onAttach from the host activity, which must implement CreateSiteListener.
     */
    private CreateSiteListener fragmentListener;

    /**
     * Created once in onCreate; because the instance is retained, the same model survives view
     * recreation.
     */
    private CreateSiteModel createSiteModel;

    // Hold the previous result status between updates, so that the error text is only
    // updated when the validation status has changed.
    private CreateSiteModel.SiteNameValidationStatus previousNameStatus = CreateSiteModel.SiteNameValidationStatus.UNKNOWN;
    private CreateSiteModel.PasswordValidationStatus previousPasswordStatus = CreateSiteModel.PasswordValidationStatus.UNKNOWN;

    /**
     * One watcher serves all three fields and ignores which one changed, because the password
     * status depends on both password fields together.
     */
    private TextWatcher userInputValidator = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // All three fields are copied every time, so the model always reflects the current
            // screen whichever field was edited.
            createSiteModel.setName(siteNameEditText.getText().toString());
            createSiteModel.setPassword(passwordEditText.getText().toString());
            createSiteModel.setConfirmPassword(confirmPasswordEditText.getText().toString());
            // The button state is recomputed on every change, independently of the status caching
            // used for error text below.
            continueButton.setEnabled(isRequiredFieldsValid());
            handleNameErrors();
            handlePasswordErrors();
        }

        /**
         * Shows or hides the site name error text depending on the name validation status.
         */
        private void handleNameErrors() {
            CreateSiteModel.SiteNameValidationStatus nameStatus = createSiteModel.getNameStatus();


            // Skipping unchanged statuses avoids rescheduling the same message on every keystroke;
            // for example, typing a second invalid character leaves INVALID_CHAR in place and
            // changes nothing.
            if (nameStatus == previousNameStatus) {
                return;
            } else {
                previousNameStatus = nameStatus;
            }

            // Only INVALID_CHAR produces a message; every other name status hides the error text.
            switch (nameStatus) {
                case INVALID_CHAR: {
                    String errorMessage = getString(R.string.site_config_error_site_name_invalid_characters);
                    editNameTextErrorHandler.showErrorTextAfterDelay(errorMessage);
                    return;
                }
                default:
                    editNameTextErrorHandler.hideErrorText();
            }
        }
        /**
         * Shows or hides the password error text depending on the password validation status.
         */
        private void handlePasswordErrors() {

            CreateSiteModel.PasswordValidationStatus passwordStatus = createSiteModel.getPasswordStatus();

            if (passwordStatus == previousPasswordStatus) {
                return;
            } else {
                previousPasswordStatus = passwordStatus;
            }

            String errorMessage;
            // MISMATCH and EMPTY pick a message and fall through to the timed call after the
            // switch, while INVALID_CHAR shows its message directly and returns.
            switch (passwordStatus) {
                case MISMATCH:
                	errorMessage = getString(R.string.error_password_mismatch);
                	break;
                case EMPTY:
                	errorMessage = getString(R.string.error_password_empty);
                	break;
                case INVALID_CHAR: {
                    String invalidCharsMessage = getString(R.string.error_password_invalid_chars);
                    editPasswordTextErrorHandler.showErrorTextAfterDelay(invalidCharsMessage);
                    return;
                }
                default:
                	// Any other password status clears the error and returns before the timed
                	// call.
                	editPasswordTextErrorHandler.hideErrorText();
                	return;
            }
            editPasswordTextErrorHandler.showErrorTextAfterDelay(errorMessage, WARNING_TIMER_MILLIS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate is not called again on configuration changes, so the
        // model is not replaced.
        setRetainInstance(true);
        createSiteModel = new CreateSiteModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Requires an arguments bundle; a missing key yields the empty default.
        createSiteModel.setName(getArguments().getString("siteName", EMPTY_STRING_VALUE));
        createSiteModel.setPassword(getArguments().getString("password", EMPTY_STRING_VALUE));
        createSiteModel.setConfirmPassword(getArguments().getString("confirmPassword", EMPTY_STRING_VALUE));

        final View view = inflater.inflate(R.layout.fragment_setup_site, container, false);

        continueButton = (Button) view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed only on submit, so leading or trailing spaces typed into the
                // field stay visible until Continue is pressed.
                createSiteModel.setName(createSiteModel.trimName());
                fragmentListener.onSiteCreated(createSiteModel);
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentListener.onSiteCancelled();
            }
        });

        siteNameEditText = (EditText) view.findViewById(R.id.edit_name);
        // Text is set before the watchers are attached below, so seeding the fields does not run
        // the validator.
        siteNameEditText.setText(createSiteModel.getName());
        passwordEditText = (EditText) view.findViewById(R.id.edit_site_password);
        passwordEditText.setText(createSiteModel.getPassword());
        confirmPasswordEditText = (EditText) view.findViewById(R.id.edit_site_confirm_password);
        confirmPasswordEditText.setText(createSiteModel.getConfirmPassword());

        editNameTextErrorHandler = new EditTextErrorHandler((TextInputLayout) view.findViewById(R.id.edit_name_layout), siteNameEditText,  ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error));
        editPasswordTextErrorHandler = new EditTextErrorHandler((TextInputLayout) view.findViewById(R.id.edit_site_confirm_password_layout), confirmPasswordEditText,  ContextCompat.getDrawable(getActivity(), R.drawable.ic_text_input_error));

        siteNameEditText.addTextChangedListener(userInputValidator);
        passwordEditText.addTextChangedListener(userInputValidator);
        confirmPasswordEditText.addTextChangedListener(userInputValidator);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            fragmentListener = (CreateSiteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CreateSiteListener");
        }
    }

    private boolean isRequiredFieldsValid() {
        // Both the name and the password must pass the model's checks; either failing keeps
        // Continue disabled.
        return createSiteModel.isNameValid() && createSiteModel.isPasswordValid();
    }

    // Container Activity must implement this interface
    public interface CreateSiteListener {
        /**
         * Receives the model after the site name has been trimmed.
         */
        void onSiteCreated(CreateSiteModel createSiteModel);
        void onSiteCancelled();
    }
}
