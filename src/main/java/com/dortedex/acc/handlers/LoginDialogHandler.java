/*
 * Builds and tracks the password dialog for one site. Pressing the login button or the keyboard's
 * Go action closes the dialog and opens the camera overview with the site id and typed password.
 * Cancel only closes it. The isShowing flag records whether the dialog is up, so callers resuming
 * the sites screen can query it, and it stops repeated close calls from acting twice.
 */
package com.dortedex.acc.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.helpers.IntentHelper;

public class LoginDialogHandler implements DialogInterface.OnClickListener {
    private Context context;
    private String siteId;
    private EditText pwEditText;
    private boolean isShowing;
    private View dialogView;
    private AlertDialog loginDialog;

    public LoginDialogHandler(Context context, String siteId) {
        this.context = context;
        this.siteId = siteId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays null for the negative button, so only the positive button opens the camera
        // overview.
        String pw = null;

        if (which == DialogInterface.BUTTON_POSITIVE) {
            pw = pwEditText.getText().toString();
        }
        closeDialogIfShowing();
        if (pw != null) {
            new IntentHelper().startCameraOverviewActivity(this.context, this.siteId, pw);
        }
    }

    public String getSiteId() {
        return siteId;
    }

    /**
     * To use when resuming sites activity to check if
     * dialog is showing and if any work needs to be done to that dialog.
     *
     * @return True if dialog is showing and false if it isn't.
     */
    public boolean isDialogShowing() {
        return isShowing;
    }

    /**
     * Get a password in the LoginDialog if there is one.
     *
     * @return a password as a String.
     */
    public String getPassword() {
        // Reads from the view made by buildLoginDialog, so one of the show methods must have run
        // first.
        EditText et = (EditText) dialogView.findViewById(R.id.sites_login_dialog_password_edit_text);
        return et.getText().toString();
    }

    public void showDialog() {
        // A null password leaves the field empty.
        buildLoginDialog(null);
    }

    public void showDialogWithPassword(String password) {
        buildLoginDialog(password);
    }

    public void dismissDialog() {
        loginDialog.dismiss();
    }

    private void buildLoginDialog(String password) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.dialogView =
                inflater.inflate(R.layout.sites_login_dialog, null);
        pwEditText = (EditText) dialogView.findViewById(R.id.sites_login_dialog_password_edit_text);

        // Lets the keyboard's Go key log in directly, following the same close-then-open order as
        // the positive button.
        pwEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String pw = pwEditText.getText().toString();
                    closeDialogIfShowing();
                    new IntentHelper().startCameraOverviewActivity(context, siteId, pw);
                    handled = true;
                }
                return handled;
            }
        });

        if (password != null) {
            pwEditText.setText(password);
        }

        final Site site = Site.get(siteId);
        // With no stored site the view is inflated but no dialog is created or shown, and
        // isShowing stays false.
        if (site == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setTitle(site.getName());
        builder.setPositiveButton(R.string.sites_d_loginButton, this);
        builder.setNegativeButton(R.string.app_cancel, this);
        loginDialog = builder.create();
        // Only the buttons or a dismiss can close the dialog, so every exit goes through onClick
        // or the dismiss listener.
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeDialogIfShowing();
            }
        });
        // Puts the cursor after any prefilled password.
        pwEditText.setSelection(pwEditText.getText().length());
        isShowing = true;
        loginDialog.show();
    }

    /**
     * The flag makes this run once per showing: calls from onClick and then from the dismiss
     * listener triggered by dismiss() find it false and do nothing.
     */
    private void closeDialogIfShowing() {
        if (isShowing) {
            loginDialog.dismiss();
            pwEditText.setVisibility(View.GONE);
            isShowing = false;
        }
    }

}
