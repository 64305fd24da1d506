/*
 * Builds a panel in code: a header row with a PTZ mode switch and a hide button, then a list of
 * the device's presets. The presets are fetched on a background thread, since the fetch blocks,
 * and handed to the main thread, which fills the list the adapter shows and refreshes it. A tap on
 * a row sends the camera to that preset, the switch reports mode changes, and the hide button
 * calls the listener. The communicators come from newInstance, and the listener from its setter;
 * each is checked for null where it is used.
 */
package com.dortedex.lib.ptz.presets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzModeCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel under the video with the device's PTZ presets (a tap moves the camera there), a switch
 * for PTZ mode and a button that hides the panel.
 */
public class PtzPresetsFragment extends Fragment {
    public interface PtzPresetsFragmentListener {
        void onHide();
    }

    /**
     * The adapter is built on this list, so it is only changed in place, and only on the main
     * thread, followed by notifyDataSetChanged.
     */
    private final List<PtzPreset> presets = new ArrayList<>();
    private PtzCommunicator ptzCommunicator;
    private PtzModeCommunicator ptzModeCommunicator;
    private PtzPresetsFragmentListener listener;
    private ArrayAdapter<PtzPreset> adapter;

    public static PtzPresetsFragment newInstance(PtzCommunicator ptzCommunicator, PtzModeCommunicator ptzModeCommunicator) {
        PtzPresetsFragment fragment = new PtzPresetsFragment();
        fragment.ptzCommunicator = ptzCommunicator;
        fragment.ptzModeCommunicator = ptzModeCommunicator;
        return fragment;
    }

    public void setPtzPresetListener(PtzPresetsFragmentListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xCC000000);

        LinearLayout header = new LinearLayout(requireContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        Switch ptzMode = new Switch(requireContext());
        ptzMode.setText("PTZ");
        ptzMode.setTextColor(Color.WHITE);
        // With no mode communicator, the switch starts off.
        ptzMode.setChecked(ptzModeCommunicator != null && ptzModeCommunicator.getInitialPtzModeState());
        // The listener is attached after the initial setChecked, so setting the starting state
        // does not report a mode change.
        ptzMode.setOnCheckedChangeListener((button, checked) -> {
            if (ptzModeCommunicator != null) {
                ptzModeCommunicator.onPtzModeChanged(checked);
            }
        });
        // Width 0 with weight 1 gives the switch all the width the button leaves over, keeping the
        // button at the row's end.
        header.addView(ptzMode, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button hide = new Button(requireContext());
        hide.setText(android.R.string.cancel);
        hide.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHide();
            }
        });
        header.addView(hide);
        root.addView(header);

        // The rows take a dark theme's light text, readable on the panel as the header is.
        Context onPanel = new ContextThemeWrapper(requireContext(), android.R.style.ThemeOverlay_Material_Dark);
        ListView list = new ListView(onPanel);
        adapter = new ArrayAdapter<>(onPanel, android.R.layout.simple_list_item_1, presets);
        list.setAdapter(adapter);
        // Position indexes presets directly, since the adapter shows that same list in the same
        // order.
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (ptzCommunicator != null) {
                ptzCommunicator.executePtzGoToPresetCommand(presets.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after the adapter exists, so the posted update has an adapter to refresh.
        loadPresets();
        return root;
    }

    private void loadPresets() {
        // Copied so that the worker thread uses the communicator as it was when loading began;
        // with none, the list stays empty.
        final PtzCommunicator communicator = ptzCommunicator;
        if (communicator == null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // executePtzGetPresets blocks until the device answers, so it must not run on the main
        // thread.
        new Thread(() -> {
            final List<PtzPreset> loaded = communicator.executePtzGetPresets();
            // The list and the adapter are touched only on the main looper, never from the worker
            // thread.
            mainHandler.post(() -> {
                // Clearing first means a repeated load replaces the rows instead of adding
                // duplicates.
                presets.clear();
                presets.addAll(loaded);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }, "PtzPresets").start();
    }
}
