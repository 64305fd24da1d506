package com.dortedex.acc.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.dortedex.acc.OAuthActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.SitesActivity;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.stubs.cloud.CloudSites;
import com.dortedex.stubs.cloud.CloudStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signing in to the cloud as a new user does from the sites list's sign-in entry: the request
 * token opens the sign-in page, the user signs in there, the callback's verifier is exchanged for the access
 * token, the cloud's sites come down, and the sites list is shown with the outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class CloudSignInTest {
    private static CloudStandIn cloud;
    private final ProgramHost host = new ProgramHost();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
    }

    @Before
    public void newUser() {
        // A new user's phone has not yet asked the cloud for its URLs.
        SiteResourcesUrlHolder.setUrls(null, null);
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void signInFromTheSitesListStoresTheAccessTokenAndShowsTheCloudsSites() throws Exception {
        CloudSites.Site remote = cloud.sites().add("Summer house",
                new CloudSites.Camera("ACCC8E000001", 0, "Porch", "127.0.0.1", 8080));

        // The sites list's sign-in entry opens the sign-in page in the web view.
        host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), SitesActivity.class.getName()), false);
        shadowOf(host.current()).clickMenuItem(R.id.menu_sites_sign_in);
        passUntil(() -> host.current() instanceof OAuthActivity);
        WebView webView = host.current().findViewById(R.id.oauth_web_view);
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(authorizeUrl.startsWith(CloudStandIn.OAUTH_URL + "/oauth/v1.0/authorize?oauth_token="));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, authorizeUrl);

        // The user signs in on the page; the browser is sent to the callback.
        String callback = signInOnThePage(authorizeUrl, "new.user@example.com", "secret");
        assertTrue(callback.startsWith("axis-oauth://callback?"));
        client.shouldOverrideUrlLoading(webView, callback);
        client.onPageFinished(webView, callback);

        passUntil(() -> host.current() instanceof SitesActivity
                && ((ListView) host.current().findViewById(R.id.sites_list)).getAdapter().getCount() == 1);
        assertEquals(CommunicationStatus.OK,
                host.current().getIntent().getSerializableExtra(IntentHelper.EXTRA_COMMUNICATION_STATUS));
        Site site = (Site) ((ListView) host.current().findViewById(R.id.sites_list)).getAdapter().getItem(0);
        assertEquals("Summer house", site.getName());
        assertEquals(String.valueOf(remote.id), site.getSiteId());
        assertEquals("Porch", MyAxisCamera.getAll(site).get(0).getName());

        AuthPrefsHelper prefs = new AuthPrefsHelper();
        assertTrue(prefs.isAccessTokenStored());
        assertNull(prefs.getRequestToken());
    }

    private void passUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            host.pass(50);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /**
     * What the user does in the page: reads the form and posts it with a user name and password.
     * Gives where the browser is sent next.
     */
    private static String signInOnThePage(String pageUrl, String user, String password) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher token = Pattern.compile("name=\"oauth_token\" value=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find() && token.find());

        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("oauth_token=" + token.group(1) + "&user=" + user.replace("@", "%40") + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}
