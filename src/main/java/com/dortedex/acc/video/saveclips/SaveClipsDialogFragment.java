/*
 * Shows a list dialog of save destinations. Row 0 saves to the phone, and row n (n ≥ 1) picks the
 * NVR at index n-1 in the string list stored in the fragment's arguments. The list travels in the
 * arguments Bundle built by ArgumentsBuilder, which Android keeps when the fragment is recreated.
 * The default constructor installs an empty list, so a fresh dialog shows only the phone row. A
 * tap disables the tapped row, reports the choice to the selection listener if one is set, and
 * then dismisses the dialog.
 */
package com.dortedex.acc.video.saveclips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.acc.R;

import java.util.ArrayList;
import java.util.List;

public class SaveClipsDialogFragment extends SlidingDialogFragment {

    private static final String BUNDLE_TAG_NVR_MAC_ADDRESSES = "nvrMacAddresses";
    private SelectionListener itemClickListener;

    public static class ArgumentsBuilder extends SlidingDialogFragment.ArgumentsBuilder {

        /**
         * Defaults to an empty list, so build always stores a list and never null.
         */
        private ArrayList<String> nvrMacAddresses = new ArrayList<String>();

        public ArgumentsBuilder() {
            super();
        }

        public ArgumentsBuilder nvrMacAddresses(List<String> macAddresses) {
            // Copies the caller's list, so later changes to that list do not reach the arguments.
            this.nvrMacAddresses = new ArrayList<String>(macAddresses);
            return this;
        }

        @Override
        public Bundle build() {
            // Builds on the parent builder's Bundle, so the parent's arguments are kept next to
            // the NVR list.
            Bundle arguments = super.build();
            arguments.putStringArrayList(BUNDLE_TAG_NVR_MAC_ADDRESSES, nvrMacAddresses);
            return arguments;
        }
    }

    public SaveClipsDialogFragment() {
        super();
        // Installs default arguments so getNvrMacAddresses always finds a list even if no caller
        // sets arguments; a later setArguments call replaces them.
        setArguments(new ArgumentsBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_save_clips, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.save_clips_list_view);
        listView.setOnItemClickListener(new ListItemClickListener());

        ArrayList<String> nvrMacAddresses = getNvrMacAddresses();
        listView.setAdapter(new ListViewAdapter(inflater, nvrMacAddresses));

        return rootView;
    }

    public void setSelectionListener(SelectionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private ArrayList<String> getNvrMacAddresses() {
        // Reads from the arguments on every call, so the adapter and the click listener work from
        // the same list.
        return getArguments().getStringArrayList(BUNDLE_TAG_NVR_MAC_ADDRESSES);
    }

    public interface SelectionListener {
        void onSaveToPhoneSelected();
        void onSaveToNvrSelected(int nvrIndex, String nvrMacAddress);
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setEnabled(false);

            if (itemClickListener != null) {
                if (position == 0) {
                    itemClickListener.onSaveToPhoneSelected();
                } else {
                    // Row 0 is the phone, so for example a tap on row 2 gives nvrIndex 1, the
                    // second entry in the list.
                    int nvrIndex = position - 1;

                    itemClickListener.onSaveToNvrSelected(nvrIndex, getNvrMacAddresses().get(nvrIndex));
                }
            }
            // Dismisses even when no listener is set, so any tap closes the dialog.
            dismiss();
        }
    }

    private class ListViewAdapter extends BaseAdapter {

        private final List<String> nvrMacAddresses;
        private final LayoutInflater inflater;

        public ListViewAdapter(LayoutInflater inflater, List<String> macAddresses) {
            nvrMacAddresses = macAddresses;
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given; every field below is set for each
            // position, so stale content from an earlier row is overwritten.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_save_clips_list_item, parent, false);
            }

            TextView primaryText = (TextView) convertView.findViewById(R.id.save_clips_dialog_item_primary_text);
            ImageView icon = (ImageView) convertView.findViewById(R.id.save_clips_dialog_item_icon);
            TextView secondaryTextView = (TextView) convertView.findViewById(R.id.save_clips_dialog_item_secondary_text);

            primaryText.setText(getItemDescriptionResourceId(position));
            icon.setImageResource(getItemIcon(position));

            String secondaryText = getSecondaryText(position);
            // The secondary line is hidden for the phone row, because a recycled view may have
            // left it visible.
            if (secondaryText != null) {
                secondaryTextView.setVisibility(View.VISIBLE);
                secondaryTextView.setText(secondaryText);
            } else {
                secondaryTextView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // Adds one row for the phone option, so an empty NVR list still shows one row.
            return nvrMacAddresses.size() + 1;
        }

        @Override
        public Integer getItem(int position) {
            // The item and its id are both just the position, which is all the click listener
            // needs.
            return position;
        }

        private int getItemIcon(int position) {
            if (isItemSaveToPhone(position)) {
                return R.drawable.ic_save_to_phone;
            } else {
                return R.drawable.ic_save_to_alf_usb;
            }
        }

        private int getItemDescriptionResourceId(int position) {
            if (isItemSaveToPhone(position)) {
                return R.string.save_clips_dialog_save_to_phone_item_primary_text;
            } else {
                return R.string.save_clips_dialog_save_to_nvr_item_primary_text;
            }
        }

        private String getSecondaryText(int position) {
            if (isItemSaveToPhone(position)) {
                return null;
            } else {
                // Formats the NVR string into a resource template; the position - 1 offset matches
                // the click listener's mapping from rows to list indexes.
                return getActivity().getString(R.string.save_clips_dialog_save_to_nvr_item_secondary_text
                        , nvrMacAddresses.get(position - 1));
            }
        }

        private boolean isItemSaveToPhone(int position) {
            return position == 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
