/*
 * Shows the leanback main menu and routes the user onward. On creation it immediately opens the
 * live view if live viewing is configured, and otherwise the configuration screen. The
 * configuration screen is started for a result, and only a RESULT_OK reply under
 * REQ_CODE_CONFIG_RESULT reruns the same check. Menu clicks go through the same routing with the
 * chosen item.
 */
package com.dortedex.acc.mainmenu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfigurationActivity;
import com.dortedex.acc.configuration.ConfigurationUtils;
import com.dortedex.acc.live.LiveActivity;

public class MainMenuActivity extends AppCompatActivity implements OnItemViewClickedListener {
    private static final int REQ_CODE_CONFIG_RESULT = 1;

    /**
     * Decides which activity should follow mainmenu activity
     */
    private void startNextActivity() {
        ConfigurationUtils configUtils = new ConfigurationUtils(this);
        MainMenuItem activityItem = configUtils.isLiveConfigured() ? MainMenuItem.LIVE : MainMenuItem.CONFIG;
        startNextActivity(activityItem);
    }

    /**
     * LIVE rechecks the configuration, so clicking Live before setup does nothing; CONFIG always
     * opens the configuration screen.
     */
    private void startNextActivity(MainMenuItem activity) {
        switch (activity) {
            case LIVE:
                ConfigurationUtils configUtils = new ConfigurationUtils(this);
                if (configUtils.isLiveConfigured()) {
                    startActivity(new Intent(this, LiveActivity.class));
                }
                break;
            case CONFIG:
                startActivityForResult(new Intent(this, ConfigurationActivity.class), REQ_CODE_CONFIG_RESULT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_CONFIG_RESULT && resultCode == RESULT_OK) {
            startNextActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        Fragment fragment = getFragmentManager()
                .findFragmentById(R.id.main_menu_fragment);

        // The listener is attached only when the layout's fragment is a BrowseFragment; otherwise
        // clicks never reach this activity.
        if (fragment instanceof BrowseFragment) {
            BrowseFragment browseFragment = (BrowseFragment) fragment;
            browseFragment.setOnItemViewClickedListener(this);
        }
        startNextActivity();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                       RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The menu row holds only MainMenuItem values, so this cast matches what MainMenuFragment
        // adds.
        startNextActivity((MainMenuItem)item);
    }
}
