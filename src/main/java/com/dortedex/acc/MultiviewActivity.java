/*
 * Shows the cameras of one site as a scrollable grid of live streams, with a grid layout chosen
 * and saved per site. The site id and password arrive as extras set by getStartIntent. A loader
 * with id 0 feeds the site's camera cursor into the stream provider and refreshes the adapter.
 * Streams start in onResume and stop in onPause. The layout menu adds a selector fragment on the
 * back stack; its callbacks preview, save or revert the layout, each restoring the scroll position
 * noted when the selector opened. Tapping a connected camera opens its video view with the same
 * password.
 */
package com.dortedex.acc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.acc.analytics.AnalyticsMultiviewLayoutSelector;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.Multiview;
import com.dortedex.lib.multiview.MultiviewAdapter;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.MultiviewLayoutManager;
import com.dortedex.lib.multiview.selector.LayoutSelectorConfig;
import com.dortedex.lib.multiview.selector.LayoutSelectorFragment;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamView;

public class MultiviewActivity extends BaseActivity implements MultiviewAdapter.MultiviewItemClickListener,
        LayoutSelectorFragment.ChangeLayoutListener {

    /**
     * The value under this key must be decimal text, since onCreate passes it to Long.parseLong,
     * which throws on null or non-numeric input.
     */
    private static final String EXTRA_SITE_ID_KEY = "extraSiteId";
    private static final String EXTRA_PASSWORD_KEY = "extraPassword";
    /**
     * Passed as both side limits of the layout selector.
     */
    private static final int MAX_LAYOUT_SIDE_COUNT = 6;
    /**
     * Passed to the layout selector as its selection count.
     */
    private static final int MAX_LAYOUT_SELECTION_COUNT = 16;

    private Multiview multiview;
    private MultiviewLayoutManager multiviewLayoutManager;
    private Toolbar toolbar;
    private LayoutSelectorFragment layoutSelectorFragment;
    private AccMultiviewStreamProvider streamProvider;
    private Site site;
    private SettingsPrefsHelper settingsPrefsHelper;
    private String siteId;
    private String password;
    /**
     * First visible item when the selector opened. Preview and cancel scroll back to it after
     * relayout.
     */
    private int positionBeforeLayoutChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiview);
        siteId = getIntent().getStringExtra(EXTRA_SITE_ID_KEY);
        password = getIntent().getStringExtra(EXTRA_PASSWORD_KEY);
        settingsPrefsHelper = new SettingsPrefsHelper(this);
        initToolbar();
        streamProvider = new AccMultiviewStreamProvider(password);
        multiview = (Multiview) findViewById(R.id.multiview);
        // The starting layout is the one saved for this site in settings.
        multiviewLayoutManager = new MultiviewLayoutManager(this, settingsPrefsHelper.getLayout(siteId), false);
        final MultiviewAdapter multiviewAdapter = new MultiviewAdapter(streamProvider, this, getResources());
        multiview.setLayoutManager(multiviewLayoutManager);
        multiview.setAdapter(multiviewAdapter);
        multiview.activateGravitySnapHelper(Multiview.GravitySnap.HORIZONTALLY);

        // Only loader 0 is handled. A null cursor is still handed to the provider, and the adapter
        // is refreshed either way.
        CursorLoaderListener.CursorListener cursorListener = new CursorLoaderListener.CursorListener() {
            @Override
            public void updateCursor(int loaderId, Cursor cursor) {
                if (loaderId == 0) {
                    if (cursor != null) {
                        AxisLog.d("New cursor with size " + cursor.getCount() + ", changing cursor");
                    }
                    streamProvider.updateCursor(cursor);
                    multiviewAdapter.notifyDataSetChanged();
                }
            }
        };
        CursorLoaderListener loaderListener = new CursorLoaderListener(this, cursorListener);
        Bundle args = new Bundle();
        // The loader receives the site id as a long under "site_id".
        args.putLong("site_id", Long.parseLong(siteId));
        getLoaderManager().initLoader(0, args, loaderListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The site is reloaded on each resume so the title follows renames. Streams restart only
        // when the site exists and the toolbar was found.
        site = Site.get(siteId);
        if (site != null && toolbar != null) {
            toolbar.setTitle(site.getName());
            if (multiview != null) {
                multiview.updateStreams(true);
            }
        }
    }

    @Override
    protected void onPause() {
        // Streams are stopped before the superclass pause, mirroring the restart in onResume.
        if (multiview != null) {
            multiview.updateStreams(false);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Fragment layoutSelector = getSupportFragmentManager().findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT");
        // While the selector is showing, Back behaves like cancel, so an unsaved preview is
        // reverted rather than kept.
        if (layoutSelector != null && layoutSelector.isVisible()) {
            onCancelLayout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onChangeLayout(MultiviewLayoutConfig config) {
        // Preview only: settings stay unchanged until onSaveLayout.
        multiviewLayoutManager.updateLayout(this, config);
        multiview.requestLayout();
        multiviewLayoutManager.scrollToPositionWithOffset(positionBeforeLayoutChange, 0);
    }

    @Override
    public void onSaveLayout(MultiviewLayoutConfig config) {
        // Removes the selector, then stores the layout for this site. The analytics call uses the
        // site loaded in onResume.
        getSupportFragmentManager().popBackStack();
        settingsPrefsHelper.setLayout(siteId, config);
        AnalyticsMultiviewLayoutSelector.logChangedLayout(site.getCameraCount(), config);
    }

    @Override
    public void onCancelLayout() {
        getSupportFragmentManager().popBackStack();
        // Reverts by re-reading the saved layout, which discards any previewed one.
        multiviewLayoutManager.updateLayout(this, settingsPrefsHelper.getLayout(siteId));
        multiview.requestLayout();
        multiviewLayoutManager.scrollToPositionWithOffset(positionBeforeLayoutChange, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multiview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.menu_multiview_layout:
                showLayoutSelectorFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dimension is read again so the value for the new configuration is applied to the
        // existing toolbar.
        multiview.onConfigurationChanged(newConfig);

        // Resize toolbar height
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height);
        toolbar.getLayoutParams().height = toolbarHeight;
        toolbar.setMinimumHeight(toolbarHeight);

        toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleStyle);
    }

    /**
     * The siteId given here must be numeric text, because onCreate parses it as a long.
     */
    public static Intent getStartIntent(Context context, String password, String siteId) {
        // Treat a null password as an empty one
        if (password == null) password = "";

        Intent intent = new Intent(context, MultiviewActivity.class);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
        intent.putExtra(EXTRA_PASSWORD_KEY, password);
        return intent;
    }

    @Override
    public void onItemClicked(StreamInfo streamInfo, StreamView streamView) {
        // The cast relies on the adapter reporting Camera objects from the stream provider.
        Camera camera = (Camera) streamInfo;

        // Taps on cameras that are not connected are ignored.
        if (camera.getConnectionStatus() != ConnectionStatus.CONNECTED) {
            return;
        }

        IntentHelper helper = new IntentHelper();
        helper.startVideoActivity(this, camera, password);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
        }
    }

    private void showLayoutSelectorFragment() {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        // The same tag is used by onBackPressed. A non-null result means the selector is already
        // open, so nothing is added twice.
        Fragment frag = fragmentMgr.findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT");

        if (frag == null) { // Do not show the fragment (again) if layout selector is opened
            // The fragment instance is reused across openings, and its arguments are replaced each
            // time.
            if (layoutSelectorFragment == null) {
                layoutSelectorFragment = LayoutSelectorFragment.newInstance();
                layoutSelectorFragment.setChangeLayoutListener(this);
            }
            positionBeforeLayoutChange = multiviewLayoutManager.findFirstVisibleItemPosition();
            Bundle bundle = new Bundle();
            // Built from the saved layout, not from any layout previewed earlier.
            LayoutSelectorConfig config = new LayoutSelectorConfig(
                    settingsPrefsHelper.getLayout(siteId),
                    MAX_LAYOUT_SELECTION_COUNT,
                    MAX_LAYOUT_SIDE_COUNT,
                    MAX_LAYOUT_SIDE_COUNT,
                    getResources().getColor(R.color.multiview_layout_selector_item));
            bundle.putParcelable("ARGUMENT_LAYOUT_SELECTOR_CONFIG", config);
            layoutSelectorFragment.setArguments(bundle);

            // Adding to the back stack is what lets popBackStack in save and cancel, and the Back
            // key, remove the selector.
            fragmentMgr.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.fragment_container, layoutSelectorFragment, "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT")
                    .addToBackStack("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT")
                    .commit();
        }
    }
}
