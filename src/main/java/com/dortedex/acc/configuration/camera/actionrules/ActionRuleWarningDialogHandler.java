package com.dortedex.acc.configuration.camera.actionrules;

import android.app.Activity;

import com.dortedex.acc.R;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

/**
 * Explains the warning icon of a recording row: the camera has no recording action rule of that
 * kind, so the switch cannot turn recording on or off.
 */
public class ActionRuleWarningDialogHandler {

    private static final String ACTION_RULE_WARNING_DIALOG_FRAGMENT_TAG = "action_rule_warning_dialog";

    private final Activity activity;

    public ActionRuleWarningDialogHandler(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        OkDialogFragment.showDialog(
                activity.getString(R.string.camera_configuration_action_rule_warning_title),
                activity.getString(R.string.camera_configuration_action_rule_warning_message),
                ACTION_RULE_WARNING_DIALOG_FRAGMENT_TAG,
                activity.getFragmentManager());
    }
}
