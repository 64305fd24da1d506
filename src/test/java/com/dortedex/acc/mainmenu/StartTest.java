/*
 * Drives the launcher flow through ProgramHost, advancing time with pass() and checking the front
 * activity. Without a stored configuration the splash is still shown after 1 s and gives way to
 * pairing by 2 s. Going back from pairing leaves the main menu with its browse dock showing. With
 * a configuration stored beforehand, the same 2 s end on the live view.
 */
package com.dortedex.acc.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dortedex.acc.SplashActivity;
import com.dortedex.acc.configuration.ConfigurationActivity;
import com.dortedex.acc.configuration.ConfigurationUtils;
import com.dortedex.acc.configuration.TvConfiguration;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.live.LiveActivity;
import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsTheSplashThenRoutesToPairingUntilAConfigurationIsStored() {
        ProgramHost host = new ProgramHost();
        // launch() returns the first activity shown, here the splash.
        assertTrue(host.launch() instanceof SplashActivity);
        host.pass(1000);
        // Still the splash after 1 s, but pairing by 2 s, so the splash's wait ends between the
        // two.
        assertTrue(host.current() instanceof SplashActivity);
        host.pass(1000);
        assertTrue(host.current() instanceof ConfigurationActivity);

        // Back from pairing leaves the menu showing its cards.
        host.current().onBackPressed();
        // 200 ms lets the back navigation finish before the front activity is read.
        host.pass(200);
        Activity menu = host.current();
        assertTrue(menu instanceof MainMenuActivity);
        assertTrue(menu.findViewById(androidx.leanback.R.id.browse_container_dock).isShown());
    }

    @Test
    public void storedConfigurationRoutesTheMenuToTheLiveView() throws Exception {
        // The keystore provider must be installed before saving, since the password is encrypted
        // with its key; an empty device list is enough to count as stored.
        AndroidKeyStoreProvider.install();
        TvConfiguration configuration = new TvConfiguration("tv0001", "secret", Collections.emptyList());
        new ConfigurationUtils(context).saveConfiguration(configuration);

        ProgramHost host = new ProgramHost();
        host.launch();
        host.pass(2000);
        // Compared by exact class, so a subclass of LiveActivity would not pass.
        assertEquals(LiveActivity.class, host.current().getClass());
    }
}
