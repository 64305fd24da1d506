/*
 * Tests SiteNameConfigurationViewModel against stored Site rows, with the all-sites cursor loader
 * wired as the screen wires it, so the name checks know every other site's name. The shared
 * TwoBottomButtonsViewModel's positive button shows whether saving is allowed, and a typed name is
 * fed in as a text watcher callback.
 */
package com.dortedex.acc.configuration.site.name;

import static com.dortedex.acc.configuration.ConfiguredSite.await;
import static com.dortedex.acc.configuration.ConfiguredSite.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.data.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The site name screen's rules through its view model, fed by the sites loader as the screen runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteNameConfigurationViewModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TwoBottomButtonsViewModel buttons = new TwoBottomButtonsViewModel();

    private static Site storedSite(String name, Site.SyncStatus syncStatus) {
        // The first constructor argument comes from the name's hash code. save must succeed so the
        // loader finds the row.
        Site site = new Site(String.valueOf(name.hashCode()), name, 1, syncStatus);
        assertTrue(site.save());
        return site;
    }

    private SiteNameConfigurationViewModel open(Site site) {
        // The view model gets the current name and the row id parsed from the site's content
        // provider id.
        SiteNameConfigurationViewModel viewModel = new SiteNameConfigurationViewModel(context, buttons, site.getName(),
                Long.parseLong(site.getContentProviderId()));
        // The loader has to run before typing so the view model already holds the names of all
        // sites.
        load(new CursorLoaderListener(context, viewModel), CursorLoaderListener.ALL_SITES_LOADER, new Bundle());
        return viewModel;
    }

    private void type(SiteNameConfigurationViewModel viewModel, String name) {
        // This reproduces a text change that replaces the whole text: start 0, nothing removed,
        // length characters added.
        viewModel.onTextChanged(name, 0, 0, name.length());
    }

    @Test
    public void saveIsEnabledOnlyForAChangedValidNameThatNoOtherSiteHas() {
        storedSite("Cabin", Site.SyncStatus.IN_SYNC);
        SiteNameConfigurationViewModel viewModel = open(storedSite("Home", Site.SyncStatus.IN_SYNC));
        assertFalse(buttons.positiveButtonEnabled.get());

        // Each of these is refused: empty, blank, containing ";", the other site's name "Cabin",
        // and the unchanged "Home".
        for (String refused : new String[]{"", "   ", "Home;Cabin", "Cabin", "Home"}) {
            type(viewModel, refused);
            assertFalse(refused, buttons.positiveButtonEnabled.get());
        }
        type(viewModel, "Home 2");
        assertTrue(buttons.positiveButtonEnabled.get());
    }

    @Test
    public void renamingASiteThatIsNotSyncedKeepsItsSyncStatus() {
        Site site = storedSite("Local", Site.SyncStatus.SYNC_DISABLED);
        SiteNameConfigurationViewModel viewModel = open(site);

        type(viewModel, "Garage");
        // Saving is asynchronous, so await polls the stored row until it carries the new name.
        viewModel.saveConfigurationChangesAsync();

        await(() -> "Garage".equals(Site.get(site.getContentProviderId()).getName()));
        // A SYNC_DISABLED site keeps that status when renamed instead of becoming MODIFIED.
        assertEquals(Site.SyncStatus.SYNC_DISABLED, Site.get(site.getContentProviderId()).getSyncStatus());
    }
}
