/*
 * Hosts a web view showing the sign-in page whose address arrives as the "authorizeUrl" extra. If
 * the site resource URLs are not yet held, it fetches them first through a static listener. When
 * the fetch finishes the listener loads the page, and on error it opens the sites view with an
 * error status. Page events go to OAuthWebViewClientHandler, which shares a TaskCancellation with
 * the fetch, and finish cancels it. Both callback holders are attached in onCreate and detached in
 * onDestroy.
 */
package com.dortedex.acc;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.handlers.OAuthWebViewClientHandler;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlUiListener;
import com.dortedex.lib.remoteaccess.async.NullException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

public class OAuthActivity extends BaseActivity {
    /**
     * Static, so it outlives any one activity. It reaches the current one through
     * getAttachedActivity; a NullException from that is only logged, and the callback then does
     * nothing.
     */
    private static SiteResourcesUrlUiListener<OAuthActivity> siteResourcesUrlListener = new SiteResourcesUrlUiListener<OAuthActivity>() {
        @Override
        public void onSiteResourcesUrlsDone() {
            try {
                AxisLog.d("Site resource URLs downloaded - load MyAxis sign in page in the web view.");
                getAttachedActivity().webView.loadUrl(getAttachedActivity().getIntent().getStringExtra("authorizeUrl"));
            } catch (NullException e) {
                AxisLog.exception(e);
            }
        }
        @Override
        public void onError() {
            try {
                AxisLog.d("Failed to download site resource URLs. Show My Axis error in the Sites view.");
                IntentHelper intentHelper = new IntentHelper();
                intentHelper.startSitesActivity(getAttachedActivity(), CommunicationStatus.ERROR);
            } catch (NullException e) {
                AxisLog.exception(e);
            }
        }
    };
    private OAuthWebViewClientHandler oauthWebViewClientHandler;
    private WebView webView;
    private TaskCancellation cancellation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
        registerFinishActivityReceiver(this);
        cancellation = new TaskCancellation();

        oauthWebViewClientHandler = new OAuthWebViewClientHandler(cancellation);
        oauthWebViewClientHandler.setCallbackActivity(this);
        siteResourcesUrlListener.setCallbackActivity(this);
        // Sends the finish action tagged with this class name as sender, after this activity has
        // registered its own receiver.
        Intent finishActivityIntent = new Intent("finishActivityAction");
        finishActivityIntent.putExtra("broadcastSender", this.getClass().getName());
        sendBroadcast(finishActivityIntent);

        webView = (WebView) findViewById(R.id.oauth_web_view);
        webView.setWebViewClient(oauthWebViewClientHandler);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(getResources().getColor(R.color.app_accent_secondary));

        // When the URLs are already held, the page loads at once, with no fetch.
        if (SiteResourcesUrlHolder.isReady()) {
            AxisLog.d("Load MyAxis sign in page in the web view.");
            webView.loadUrl(getIntent().getStringExtra("authorizeUrl"));
        } else {
            AxisLog.d("App has probably been garbage collected - fetch the site resource URLs again.");
            SiteResourcesUrlHelper siteResourcesUrlHelper = new SiteResourcesUrlHelper(siteResourcesUrlListener, siteResourcesUrlListener, cancellation);
            siteResourcesUrlHelper.getSiteResourcesUrlAsync();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default Back handling, the whole app process is ended.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void finish() {
        /* If MyAxis sign is on-going and the OAuth view is exited,
         * the on-going request must be cancelled. */
        cancellation.cancel();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Detaching keeps late callbacks from the handler or the static listener from reaching
        // this destroyed instance.
        oauthWebViewClientHandler.removeCallbackActivity();
        siteResourcesUrlListener.removeCallbackActivity();
        super.onDestroy();
    }
}
