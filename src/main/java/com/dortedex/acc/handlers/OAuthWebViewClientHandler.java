/*
 * Drives the OAuth sign-in shown in a WebView. Login, authorize and callback URLs stay in the
 * WebView; any other link opens in an external app. When the callback page finishes, an access
 * token is fetched, and on success all remote sites are downloaded before the sites screen opens
 * with OK. Any failure along the way opens the sites screen with ERROR. setCallbackActivity must
 * be called before pages load, because every step uses the stored activity; once cancelled,
 * callbacks stop.
 */
package com.dortedex.acc.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortedex.acc.OAuthActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.listeners.OauthListener;
import com.dortedex.acc.sitesync.GetRemoteSitesListener;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.acc.tasks.OAuthAccessTokenTask;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

public class OAuthWebViewClientHandler extends WebViewClient implements OauthListener {
    private Activity activity = null;
    private boolean isFirstTimeRecCallback = true;
    private boolean isFirstTime = true;
    /**
     * Final step of the chain: after the site list has been downloaded, it opens the sites screen
     * unless the task was cancelled.
     */
    private GetRemoteSitesListener<OAuthActivity> remoteSitesListener = new GetRemoteSitesListener<OAuthActivity>() {
        @Override
        public void onError() {
            AxisLog.d("Error when getting all sites.");
            error();
        }

        @Override
        public void onAllSitesDone() {
            if (cancellation.isCancelled()) {
                return;
            }
            IntentHelper intentHelper = new IntentHelper();
            intentHelper.startSitesActivity(activity, CommunicationStatus.OK);
        }
    };

    private TaskCancellation cancellation;

    public OAuthWebViewClientHandler(TaskCancellation cancellation) {
        this.cancellation = cancellation;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AxisLog.d("Url loaded in WebView: " + removeSensitiveInformation(url));
        // Only these three URL prefixes load inside the WebView.
        if (url.startsWith(SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/login.php")) ||
                url.startsWith(SiteResourcesUrlHolder.getOauthHostAndUrl("/oauth/v1.0/authorize")) ||
                url.startsWith("axis-oauth://callback")) {
            view.loadUrl(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
        // Returning true keeps the WebView from loading the URL itself; the allowed ones were
        // loaded explicitly above.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AxisLog.d("Url finished in WebView: " + removeSensitiveInformation(url));
        // The first finished page swaps the loading screen for the WebView, once.
        if (isFirstTime) {
            isFirstTime = false;
            view.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.oauth_loading_screen_relative_layout).setVisibility(View.GONE);
        }
        if (url != null && url.contains("axis-oauth://callback")) {
            // Guards against fetching the token twice if the callback page finishes more than
            // once.
            if (isFirstTimeRecCallback) {
                activity.findViewById(R.id.oauth_loading_screen_relative_layout).setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);

                isFirstTimeRecCallback = false;
                AxisLog.d("Callback url was received. Trying to retrieve access token.");

                DefaultOAuthConsumer consumer =
                        new DefaultOAuthConsumer("YOUR_OAUTH_CONSUMER_KEY", "YOUR_OAUTH_CONSUMER_SECRET");

                DefaultOAuthProvider provider = new DefaultOAuthProvider(
                        SiteResourcesUrlHolder
                                .getOauthHostAndUrl("/oauth/v1.0/request_token"),
                        SiteResourcesUrlHolder
                                .getOauthHostAndUrl("/oauth/v1.0/access_token"),
                        SiteResourcesUrlHolder
                                .getOauthHostAndUrl(("/oauth/v1.0/authorize")));

                // Its result comes back to this object through onAccessTokenReceived or onError.
                new OAuthAccessTokenTask()
                        .fetchToken(Uri.parse(url), consumer, provider, this);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors on the callback URL are ignored, so the token fetch started in onPageFinished
        // still decides the outcome.
        if (!failingUrl.contains("axis-oauth://callback")) {
            AxisLog.w("Unable to connect to provided url. Using local sites.");
            IntentHelper intentHelper = new IntentHelper();
            intentHelper.startSitesActivity(activity, CommunicationStatus.ERROR);
        }
    }

    /**
     * When we receive the access token, fetch all sites.
     */
    @Override
    public void onAccessTokenReceived() {
        if (cancellation.isCancelled()) {
            AxisLog.d("Access token recevied but the request is cancelled.");
            return;
        }
        RemoteSitesManager remoteSitesManager = new RemoteSitesManager(remoteSitesListener, cancellation);
        // Progress reports go to remoteSitesListener, which opens the sites screen when done or on
        // error.
        remoteSitesManager.getAllSitesAsync();
    }

    /**
     * On Access token fetch error - Using local sites.
     */
    @Override
    public void onError() {
        AxisLog.d("Error when receiving access token.");
        error();
    }

    /**
     * Binds both this client and its sites listener to the activity; removeCallbackActivity clears
     * both.
     */
    public void setCallbackActivity(OAuthActivity act) {
        remoteSitesListener.setCallbackActivity(act);
        this.activity = act;
    }

    public void removeCallbackActivity() {
        remoteSitesListener.removeCallbackActivity();
        this.activity = null;
    }

    private void error() {
        if (cancellation.isCancelled()) {
            return;
        }
        new IntentHelper().startSitesActivity(activity, CommunicationStatus.ERROR);
    }

    private String removeSensitiveInformation(String url) {
        if (url != null) {
            // Strips each token or verifier parameter along with its leading ? or &:
            // "x?oauth_token=abc&oauth_verifier=def&a=1" becomes "x&oauth_verifier=def&a=1", then
            // "x&a=1".
            return url
                    .replaceAll("([?&])oauth_token=[^&]*", "")
                    .replaceAll("([?&])oauth_verifier=[^&]*", "");
        } else {
            return null;
        }
    }
}
