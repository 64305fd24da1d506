/*
 * Builds the what's new page list: a horizontal RecyclerView that snaps one page at a time, dot
 * indicators, and an adapter filled from the parsed feature XML.
 */
package com.dortedex.acc.whatsnew;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;

public class WhatsNewFragment extends Fragment {

    public static final String FRAGMENT_TAG = "WHATS_NEW_FRAGMENT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes; onCreateView still runs again
        // for each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_whats_new_list, container, false);

        RecyclerView recyclerView = inflate.findViewById(R.id.whats_new_recyclerView);

        // This must stay a LinearLayoutManager, because the indicator decoration casts to that
        // type to find the visible pages.
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflate.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new CirclePagerIndicatorDecoration());

        // A fresh parser is created each time, since a parser is closed after its one call.
        FeatureXmlParser featureXmlParser = new FeatureXmlParser(getActivity());
        recyclerView.setAdapter(new FeatureListAdapter(featureXmlParser.getWhatsNewFeatures()));

        return inflate;
    }
}
