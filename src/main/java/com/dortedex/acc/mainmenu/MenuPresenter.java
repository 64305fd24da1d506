/*
 * Turns MainMenuItem values into ImageCardViews for the leanback menu row. It creates each card
 * with the MenuItemTheme style and, on bind, fills the title, content text and image from the
 * item's resource ids.
 */
package com.dortedex.acc.mainmenu;

import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.dortedex.acc.R;

class MenuPresenter extends Presenter {

    public MenuPresenter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Wrapping the parent context applies MenuItemTheme to the card without changing the
        // parent's own theme.
        ImageCardView cardView = new ImageCardView(new ContextThemeWrapper(parent.getContext(),
                R.style.MenuItemTheme));

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ImageCardView icv = (ImageCardView)viewHolder.view;

        // Every item in the row must be a MainMenuItem; any other type throws ClassCastException
        // here.
        MainMenuItem menuItem = (MainMenuItem)item;

        icv.setTitleText(icv.getContext().getString(menuItem.getTitleStringRes()));
        icv.setContentText(icv.getContext().getString(menuItem.getContentStringRes()));
        icv.setMainImage(AppCompatResources.getDrawable(icv.getContext(), menuItem.getDrawableRes()));
    }

    /**
     * Nothing is cleared on unbind; the next bind overwrites all three card fields.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
