/*
 * Hosts the privacy preference screen. onCreate inflates the layout, makes the toolbar the action
 * bar with an up icon and a title, then adds a PrivacyPreferenceFragment unless one with its tag
 * is already present. The toolbar's home button finishes the activity, and getStartIntent builds
 * an explicit intent for launching it.
 */
package com.dortedex.acc.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortedex.acc.R;

public class PrivacyPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_preference);

        initToolbar();
        beginFragmentTransaction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's up button, so finishing returns to whatever launched
        // this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, PrivacyPreferenceActivity.class);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // findViewById returns null when the layout has no view with that id, so the icon and
        // title are set only when the toolbar exists.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_up);
            toolbar.setTitle(R.string.privacy_view_title);
        }
    }

    private void beginFragmentTransaction() {
        PrivacyPreferenceFragment privacyFragment =
                (PrivacyPreferenceFragment) getSupportFragmentManager().
                        findFragmentByTag(PrivacyPreferenceFragment.TAG);

        // After a configuration change the fragment manager restores the earlier fragment under
        // the same tag, so adding only when none is found avoids a second copy in the container.
        if (privacyFragment == null) {
            privacyFragment = new PrivacyPreferenceFragment();
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.fragment_container, privacyFragment, PrivacyPreferenceFragment.TAG).
                    commit();
        }
    }
}
