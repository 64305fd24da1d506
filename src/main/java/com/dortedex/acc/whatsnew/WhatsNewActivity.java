/*
 * Hosts the what's new screen: it inflates its layout, adds WhatsNewFragment once, and closes when
 * the user confirms.
 */
package com.dortedex.acc.whatsnew;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.acc.R;

public class WhatsNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        showFragment();
    }

    /**
     * Convenience launcher; the caller supplies only a context.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WhatsNewActivity.class));
    }

    public void onGotItButtonClicked(View view) {
        // The view argument is not used; the activity simply ends.
        finish();
    }

    private void showFragment() {
        Fragment whatsNewFragment = getFragmentManager().findFragmentByTag(WhatsNewFragment.FRAGMENT_TAG);

        // The tag lookup finds the fragment the framework restores after recreation, so a second
        // copy is not added on top of it.
        if (whatsNewFragment == null) {
            whatsNewFragment = new WhatsNewFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.whats_new_fragment_container, whatsNewFragment, WhatsNewFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
