/*
 * Shows a debug screen whose only button, when tapped, asks the analytics manager singleton to
 * force a crash.
 */
package com.dortedex.acc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.lib.analytics.DataAnalyticsManager;

public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // Expects activity_debug to contain crash_button; if it does not, findViewById returns
        // null and setting the listener throws.
        Button crashButton = (Button) findViewById(R.id.crash_button);
        crashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataAnalyticsManager.getInstance().forceCrash();
            }
        });
    }
}
