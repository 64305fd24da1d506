/*
 * Sets up process-wide services once when the application process starts: logging, analytics,
 * remote access, the device connection configuration, the image loader and notification channels.
 * The static context is assigned before any other step, so code reached during start-up can
 * already call getContext. Start-up also clears stored timeline data on a background thread. After
 * an update from an older stored version code, it removes the saved access token.
 */
package com.dortedex.acc;

import android.app.Application;
import android.content.pm.PackageManager;

import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.analytics.RemoteAccessAnalyticsImpl;
import com.dortedex.acc.connectionconfiguration.VapixDeviceUrlConfiguration;
import com.dortedex.acc.connectionconfiguration.VapixMasterConnectionConfiguration;
import com.dortedex.acc.helpers.AppPrefsHelper;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.https.AccTrustManager;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.acc.privacy.PrivacyPrefsHelper;
import com.dortedex.acc.remoteaccess.SiteResourcesUrlStorageSynchronizer;
import com.dortedex.acc.remoteaccess.Vapix3RemoteAccessConfiguration;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.acc.tunnel.VapixTunnelConnectionConfiguration;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;
import com.dortedex.lib.timeline.ContextInfo;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AccApplication extends Application {
    /**
     * Stored version codes below this value cause the saved access token to be removed when the
     * installed version changes.
     */
    private static final int VERSION_CODE_FOR_LATEST_OAUTH = 4;
    /**
     * Assigned at the start of onCreate; until then it holds the static default null, so
     * getContext returns null if called earlier.
     */
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ContextInfo.setContext(this);
        AxisLog.enableFileLogging(getApplicationContext());
        // Analytics collection starts enabled or disabled according to the privacy choice stored
        // at launch time.
        DataAnalyticsManager.getInstance().initialize(this, PrivacyPrefsHelper.isDataCollectionAllowed());
        RemoteAccessAnalyticsManager.INSTANCE.setRemoteAccessAnalytics(new RemoteAccessAnalyticsImpl());
        AxisLog.d("Application is started.");
        RemoteAccessManager.start(new AccWsAuthorizationProvider(), this, UrlConstants.ACC_WS_SITE_RESOURCES_HOSTS);
        new SiteResourcesUrlStorageSynchronizer().start(this);
        setupVapixConfigurations();
        // Runs off the main thread, and onCreate does not wait for the deletion to finish.
        cleanTimeBoxDatabaseAsync();
        handleOauthUpgrade();
        setupPicasso();
        AccNotificationChannelHelper.createNotificationChannels(context, AccNotificationChannelHelper.Channel.INSTALL, AccNotificationChannelHelper.Channel.SNAPSHOT, AccNotificationChannelHelper.Channel.EXPORT);
    }

    /**
     * Registers the global device URL handling, a combined connection configuration built from the
     * tunnel and remote-access configurations in that list order, and the shared trust manager
     * used for HTTPS.
     */
    private void setupVapixConfigurations() {
        VapixGlobalConfig.setUrlConfiguration(new VapixDeviceUrlConfiguration());
        List<VapixConnectionConfiguration> connectionConfigurations = new ArrayList<>();
        connectionConfigurations.add(new VapixTunnelConnectionConfiguration());
        connectionConfigurations.add(new Vapix3RemoteAccessConfiguration());
        VapixGlobalConfig.setConnectionConfiguration(new VapixMasterConnectionConfiguration(connectionConfigurations));
        VapixGlobalConfig.setTrustManagerInstance(AccTrustManager.getInstance());
    }

    @Override
    public void onLowMemory() {
        AxisLog.w("System is running low on memory.");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        AxisLog.w("System requests trimming memory. level=" + level);
        super.onTrimMemory(level);
    }

    public static Application getContext() {
        return context;
    }

    /**
     * Compares the installed version code with the one stored at the last launch. Example: stored
     * 3 and installed 50035 differ, and 3 is below 4, so the access token is removed and 50035 is
     * stored. On the next launch both values are equal and the method returns at once. If the
     * package lookup fails, the stored code is left unchanged, so the check runs again on the next
     * launch.
     */
    private void handleOauthUpgrade() {
        AppPrefsHelper appPrefsHelper = new AppPrefsHelper(this);
        try {
            int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int versionCode = appPrefsHelper.getVersionCode();
            if (currentVersionCode == versionCode) {
                return;
            }
            if (versionCode < VERSION_CODE_FOR_LATEST_OAUTH) {
                new AuthPrefsHelper(this).removeAccessToken();
            }
            appPrefsHelper.setVersionCode(currentVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            AxisLog.exception(e);
        }
    }

    /**
     * Builds the process-wide Picasso instance with an extra handler for snapshot requests, so
     * later Picasso.with calls, such as those in AccStreamViewResource, go through it.
     */
    private void setupPicasso() {
        try {
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.addRequestHandler(new SnapshotRequestHandler(context));
            Picasso.setSingletonInstance(builder.build());
        } catch (IllegalStateException ignored) {
            // Picasso singleton instance was already set
        }
    }

    private void cleanTimeBoxDatabaseAsync() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                TimeboxDb.deleteAll();
                return null;
            }
        });
    }
}
