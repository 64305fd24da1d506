/*
 * Shows the locally stored sites, asks for a site's password when one is tapped, and reports a
 * status message for the last cloud exchange. The lifecycle drives the flow: onCreate and
 * onNewIntent show the status passed in the intent, and onResume rebuilds the list from
 * Site.getAll(). The menu starts either the OAuth sign-in, which first fetches the site resource
 * URLs if they are not ready, or a remote sync. The sync reports back through a static listener
 * that reloads the list on the UI thread.
 */
package com.dortedex.acc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortedex.acc.accws.AccWsSiteResourceSupport;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.handlers.LoginDialogHandler;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.sitesync.GetRemoteSitesListener;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.acc.tasks.OAuthRequestTokenTask;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.List;

import bolts.Task;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * The sites list: the sites from the provider; choosing one asks its password and opens the
 * camera overview. Shows the status it was started with, and holds the cloud sign-in and refresh.
 */
public class SitesActivity extends BaseActivity {
    /**
     * Replaced on every item tap, so only the most recent password dialog is kept.
     */
    private LoginDialogHandler loginDialogHandler;
    private SiteArrayAdapter adapter;
    /**
     * Shared by every refresh sync, and cancelled in onDestroy so that no sync outlives the
     * activity.
     */
    private final TaskCancellation cancellation = new TaskCancellation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sites);
        showStartStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without extras keeps the old intent, so the status shown stays as it was.
        if (intent.getExtras() != null) {
            setIntent(intent);
            showStartStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, which picks up sites that changed while another
        // screen was in front.
        loadSites();
    }

    @Override
    protected void onDestroy() {
        cancellation.cancel();
        super.onDestroy();
    }

    private void loadSites() {
        final List<Site> sites = Site.getAll();
        adapter = new SiteArrayAdapter(this, sites);
        ListView list = findViewById(R.id.sites_list);
        list.setAdapter(adapter);
        findViewById(R.id.sites_empty_text).setVisibility(sites.isEmpty() ? View.VISIBLE : View.GONE);
        // The listener captures this same sites list, so a position from the adapter indexes the
        // matching Site.
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Passing 0 hides any old status line before the dialog opens.
            showStatus(0);
            loginDialogHandler = new LoginDialogHandler(this, sites.get(position).getContentProviderId());
            loginDialogHandler.showDialog();
        });
    }

    private void showStartStatus() {
        // A missing extra gives null, which matches no branch, so the status line stays hidden.
        Object communication = getIntent().getSerializableExtra(IntentHelper.EXTRA_COMMUNICATION_STATUS);
        Object connection = getIntent().getSerializableExtra(IntentHelper.EXTRA_CONNECTION_STATUS);
        int message = 0;
        // Enum constants keep their identity when deserialized, so == comparison works here. A
        // communication status wins over a connection status: if both are set, the connection
        // status is never shown.
        if (communication == CommunicationStatus.OK) {
            message = R.string.sites_communication_ok;
        } else if (communication == CommunicationStatus.ERROR) {
            message = R.string.sites_communication_error;
        } else if (connection == ConnectionStatus.DISCONNECTED) {
            message = R.string.sites_connection_disconnected;
        } else if (connection == ConnectionStatus.INVALID_CREDENTIALS) {
            message = R.string.sites_connection_invalid_credentials;
        }
        showStatus(message);
    }

    private void showStatus(int message) {
        TextView status = findViewById(R.id.sites_status_text);
        // 0 means no message: the line is hidden and no toast appears.
        if (message == 0) {
            status.setVisibility(View.GONE);
            return;
        }
        status.setText(message);
        status.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sites, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_sites_sign_in) {
            signIn();
            return true;
        } else if (item.getItemId() == R.id.menu_sites_refresh) {
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void signIn() {
        // The OAuth endpoints are built from SiteResourcesUrlHolder, so its URLs must be loaded
        // before the provider is made.
        if (SiteResourcesUrlHolder.isReady()) {
            fetchRequestToken();
            return;
        }
        // The continuation runs on the UI thread because it may update views or start the token
        // task.
        new AccWsSiteResourceSupport().refreshSiteResourcesAsync().continueWith(task -> {
            if (task.isFaulted()) {
                showStatus(R.string.sites_communication_error);
            } else {
                fetchRequestToken();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void fetchRequestToken() {
        // The three endpoint URLs all come from the OAuth host in the holder. The activity passed
        // last lets the task report back to this screen.
        new OAuthRequestTokenTask().fetchToken(
                new DefaultOAuthProvider(
                        SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/request_token"),
                        SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/access_token"),
                        SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/authorize")),
                new DefaultOAuthConsumer("YOUR_OAUTH_CONSUMER_KEY", "YOUR_OAUTH_CONSUMER_SECRET"),
                this);
    }

    private void refresh() {
        SitesListener listener = new SitesListener();
        listener.setCallbackActivity(this);
        // Each refresh makes a new listener bound to this activity, and the shared cancellation
        // lets onDestroy stop the sync.
        new RemoteSitesManager(listener, cancellation).syncSitesAsync();
    }

    /**
     * The class is static, so it holds no implicit reference to the activity, which it reaches
     * only through getAttachedActivity.
     */
    private static class SitesListener extends GetRemoteSitesListener<SitesActivity> {
        @Override
        public void onAllSitesDone() {
            SitesActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    activity.loadSites();
                    activity.showStatus(R.string.sites_communication_ok);
                });
            }
        }

        @Override
        public void onError() {
            SitesActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The preferences are read before the UI-thread hop. When a token is stored, the error
            // shows no message and the list is reloaded from local data.
            boolean signedIn = new AuthPrefsHelper(activity).isAccessTokenStored();
            activity.runOnUiThread(() -> {
                if (!signedIn) {
                    activity.showStatus(R.string.sites_communication_error);
                } else {
                    activity.loadSites();
                }
            });
        }

        private SitesActivity getActivity() {
            try {
                // Any exception from getAttachedActivity is treated as having no activity, so both
                // callbacks do nothing in that case.
                return getAttachedActivity();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
