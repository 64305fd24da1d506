/*
 * Fills the main menu with one horizontal row of cards, one per MainMenuItem in declaration order.
 * The header column is hidden and a logo badge appears in place of the title. Each card is drawn
 * by MenuPresenter.
 */
package com.dortedex.acc.mainmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.dortedex.acc.R;

public class MainMenuFragment extends BrowseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        setHeadersState(BrowseFragment.HEADERS_DISABLED);

        //title is replaced with logo for this app
        setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.axis_logo));

        final ArrayObjectAdapter adapter =
                new ArrayObjectAdapter(new MenuPresenter());
        for (MainMenuItem item : MainMenuItem.values()) {
            adapter.add(item);
        }
        // The outer adapter holds a single ListRow wrapping the cards, which gives exactly one
        // row, drawn by ListRowPresenter.
        final ArrayObjectAdapter objectAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        objectAdapter.add(new ListRow(adapter));

        setAdapter(objectAdapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
