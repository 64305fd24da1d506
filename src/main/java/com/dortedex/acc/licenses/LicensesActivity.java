package com.dortedex.acc.licenses;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;

/**
 * The licences page (res/raw/licenses.html) in a web view, under a toolbar whose up arrow closes
 * the screen. The layout is bound through DataBindingUtil (ActivityLicensesBinding).
 */
public class LicensesActivity extends AppCompatActivity {
    static final String LICENSES_URL = "file:///android_res/raw/licenses.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_licenses);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.licenses_view_title);
        toolbar.setNavigationIcon(R.drawable.ic_action_up);
        toolbar.setNavigationOnClickListener(v -> finish());

        WebView content = findViewById(R.id.licenses_content);
        content.loadUrl(LICENSES_URL);
    }
}
