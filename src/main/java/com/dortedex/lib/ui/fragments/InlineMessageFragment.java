package com.dortedex.lib.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A message shown in place of a screen's content, e.g. "no devices found". Its argument
 * "message_text" is the message's string resource.
 */
public class InlineMessageFragment extends Fragment {

    public static final String ARGUMENT_MESSAGE_TEXT = "message_text";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getActivity());
        message.setGravity(Gravity.CENTER);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getInt(ARGUMENT_MESSAGE_TEXT) != 0) {
            message.setText(arguments.getInt(ARGUMENT_MESSAGE_TEXT));
        }
        return message;
    }
}
