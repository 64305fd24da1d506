/*
 * Checks the live screen under Robolectric in landscape. Each test first stores a configuration
 * through storeConfiguration, which parses camera JSON with Gson and saves it with
 * ConfigurationUtils after installing the keystore provider. The first test builds LiveActivity
 * and checks that it shows one cell per video source in stored order. It then opens the layout
 * selector with two centre presses, saves a 2x1 grid and recreates the activity to see the grid
 * kept. The second test reads the default grid straight from ConfigurationUtils, with no activity,
 * for one, two and three sources.
 */
package com.dortedex.acc.live;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfigurationUtils;
import com.dortedex.acc.configuration.TvConfiguration;
import com.dortedex.lib.multiview.Multiview;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LiveActivityTest {
    /**
     * Tag the selector fragment is looked up by, both to see it open and to see it gone after
     * saving.
     */
    private static final String SELECTOR = "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT";
    /**
     * The application context; every ConfigurationUtils in the test is built on it, so all of them
     * read and write the same stored configuration.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsEachSourceOpensTheSelectorOnDoubleCentreAndKeepsTheSavedLayout() {
        storeConfiguration("Entrance", "Garage", "Yard");
        new ConfigurationUtils(context).disableDisplayLayoutSelector();

        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper then runs posted work before the cells are read.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LiveActivity activity = controller.get();
        // Each cell's name comes from its own name view, read by cellNames, in the order the
        // sources were stored.
        assertEquals(Arrays.asList("Entrance", "Garage", "Yard"), cellNames(activity.findViewById(R.id.multiview)));

        // Two down/up pairs sent back to back make the double centre press; nothing is idled
        // between them.
        for (int tap = 0; tap < 2; tap++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        }
        // The selector is added by a fragment transaction, so the looper must idle before the
        // fragment manager can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment selector = activity.getSupportFragmentManager().findFragmentByTag(SELECTOR);
        // Checks visibility too, since a fragment can be found by its tag while not yet showing.
        assertTrue(selector != null && selector.isVisible());

        // the cell in the first row, second column is a 2x1 grid
        ViewGroup grid = selector.requireView().findViewById(com.dortedex.lib.multiview.R.id.layout_selector_grid);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        // Saving should close the selector; the idle lets its removal run before the null check
        // below.
        selector.requireView().findViewById(com.dortedex.lib.multiview.R.id.layout_selector_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SELECTOR));

        // recreate() destroys and rebuilds the activity, so the grid seen afterwards must come
        // from the saved layout, not the old instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Multiview multiview = controller.get().findViewById(R.id.multiview);
        View firstCell = multiview.getChildAt(0);
        // Checked first because an unlaid cell of width 0 against a multiview of width 0 would
        // pass the half-width check trivially.
        assertTrue(firstCell.getWidth() > 0);
        // A 2x1 grid gives each cell half the width and the full height, e.g. a 960-pixel-wide
        // multiview gives 480-pixel cells; the division is integer.
        assertEquals(multiview.getWidth() / 2, firstCell.getWidth());
        assertEquals(multiview.getHeight(), firstCell.getHeight());
        controller.pause().stop().destroy();
    }

    @Test
    public void defaultLayoutIsOneByOneForOneSourceTwoByOneForTwoAndTwoByTwoForMore() {
        // Three sources already take the 2x2 grid; any count above two is meant to get it.
        assertDefaultGrid(1, 1, new String[]{"A"});
        assertDefaultGrid(2, 1, new String[]{"A", "B"});
        assertDefaultGrid(2, 2, new String[]{"A", "B", "C"});
    }

    private void assertDefaultGrid(int columns, int rows, String[] sources) {
        // Stores over any earlier configuration, so each call sees only its own sources.
        storeConfiguration(sources);
        MultiviewLayoutConfig layout = new ConfigurationUtils(context).getLayout();
        assertEquals(columns, layout.getColumns(ORIENTATION_LANDSCAPE));
        assertEquals(rows, layout.getRows(ORIENTATION_LANDSCAPE));
    }

    /**
     * Stores a configuration of one camera with the given video sources the way the pairing does,
     * its password encrypted with the keystore's key.
     */
    private void storeConfiguration(String... sourceNames) {
        // Builds one JSON object per source, ids counting from 0; for "A", "B" it gives
        // {id:0,name:'A',...},{id:1,name:'B',...}.
        StringBuilder sources = new StringBuilder();
        for (int i = 0; i < sourceNames.length; i++) {
            sources.append(i == 0 ? "" : ",").append("{id:").append(i).append(",name:'").append(sourceNames[i])
                    .append("',streamProfileName:'ACC_Low'}");
        }
        // Gson's lenient parsing accepts the unquoted keys and single-quoted values used here.
        TvConfiguration configuration = new Gson().fromJson("{username:'tv0001',password:'secret',devices:["
                + "{serialNumber:'ACCC8E000001',address:'127.0.0.1',port:9,videoSources:[" + sources + "],"
                + "isTunnelDevice:false,shouldUseHttpAuthentication:true}]}", TvConfiguration.class);
        // Installed before saving because the stored password is encrypted with the keystore's
        // key.
        AndroidKeyStoreProvider.install();
        assertTrue(new ConfigurationUtils(context).saveConfiguration(configuration));
    }

    private static List<String> cellNames(Multiview multiview) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < multiview.getChildCount(); i++) {
            // Each cell must hold a name view; a cell without one throws here and fails the test.
            TextView name = multiview.getChildAt(i).findViewById(com.dortedex.lib.multiview.R.id.multiview_cell_name);
            names.add(name.getText().toString());
        }
        return names;
    }
}
