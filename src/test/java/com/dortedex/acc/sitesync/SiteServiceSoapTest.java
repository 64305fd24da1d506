/*
 * Checks the SOAP site client against one cloud started for the whole class. Each test stores a
 * fresh access token, builds a new client from SiteSyncServiceFactory and makes one call. It then
 * reads the cloud's own site store to see what arrived. Adding a site checks that names, serials
 * and camera address fields reach the cloud and that the returned id and version match the stored
 * site. Replacing checks the next version and the refusal of a stale one, and removing checks the
 * deletion and the fault for a request sent with no token.
 */
package com.dortedex.acc.sitesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.sitesync.autogen.SoapAddedSite;
import com.dortedex.acc.sitesync.autogen.SoapArrayOfCamera;
import com.dortedex.acc.sitesync.autogen.SoapBasicHttpBinding_SiteService;
import com.dortedex.acc.sitesync.autogen.SoapCamera;
import com.dortedex.acc.sitesync.autogen.SoapGeneralError;
import com.dortedex.acc.sitesync.autogen.SoapSite;
import com.dortedex.stubs.cloud.CloudSites;
import com.dortedex.stubs.cloud.CloudStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SOAP site service as the app's client (the ksoap2 envelopes, signed by the stored access
 * token) speaks it with the cloud: requests carry what the service reads, answers and faults are
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteServiceSoapTest {
    /**
     * Started once in startCloud and stopped in stopCloud, so every test of the class talks to the
     * same instance.
     */
    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void signIn() {
        // The two strings are passed on in order as the token's two parts. Storing a fresh token
        // before each test also undoes the removal done at the end of removeSiteRemovesIt.
        String[] token = cloud.grantAccessToken("tester");
        new AuthPrefsHelper().setAccessToken(token[0], token[1]);
    }

    private static SoapBasicHttpBinding_SiteService service() {
        // A new client for each call; the null argument is passed as is to getDefaultSiteService.
        return new SiteSyncServiceFactory().getDefaultSiteService(null);
    }

    @Test
    public void addSiteCarriesTheNameAndCamerasAndReadsTheNewIdAndVersion() throws Exception {
        SoapCamera camera = new SoapCamera();
        // The ampersand has to pass through the XML envelope, so the name stored in the cloud is
        // compared to this text unchanged.
        camera.Name = "Entrance & yard";
        camera.SerialNumber = "ACCC8E000001";
        camera.VideoSource = 1;
        camera.ManualAddress = "192.0.2.10";
        camera.ManualPort = 8080;
        // Left without address or port, so the second stored camera's manualAddress has to come
        // back null.
        SoapCamera noAddress = new SoapCamera();
        noAddress.Name = "Garage";
        noAddress.SerialNumber = "ACCC8E000002";
        SoapArrayOfCamera cameras = new SoapArrayOfCamera();
        cameras.add(camera);
        cameras.add(noAddress);

        SoapAddedSite added = service().AddSite("Cabin", cameras);

        // added.Id comes back as a string and is parsed to look up the cloud's long id.
        CloudSites.Site site = cloud.sites().get(Long.parseLong(added.Id));
        assertEquals("Cabin", site.name);
        // added.Version is an Integer, so the cloud's int version is boxed for the comparison.
        assertEquals(Integer.valueOf(site.version), added.Version);
        assertEquals(2, site.cameras.size());
        CloudSites.Camera first = site.cameras.get(0);
        assertEquals("Entrance & yard", first.name);
        assertEquals("ACCC8E000001", first.serialNumber);
        assertEquals(1, first.videoSource);
        assertEquals("192.0.2.10", first.manualAddress);
        assertEquals(8080, first.manualPort);
        assertNull(site.cameras.get(1).manualAddress);
    }

    @Test
    public void replaceSiteGivesTheNewVersionAndAStaleVersionIsRefusedWithTheGeneralError() throws Exception {
        CloudSites.Site stored = cloud.sites().add("Office");
        SoapSite site = new SoapSite();
        site.Id = String.valueOf(stored.id);
        site.Name = "Head office";
        site.Version = stored.version;
        site.Cameras = new SoapArrayOfCamera();

        // The site is new in the cloud, so ReplaceSite at its current version succeeds and answers
        // with the next version, 2. This relies on a newly added cloud site starting at version 1.
        assertEquals(Integer.valueOf(2), service().ReplaceSite(site));
        assertEquals("Head office", cloud.sites().get(stored.id).name);

        try {
            // site.Version still holds 1 while the cloud now has 2, so the same request is stale.
            service().ReplaceSite(site);
            fail("A replace at a version the service no longer has must fail");
        } catch (SoapGeneralError e) {
            // The error code and message arrive as fields of the thrown SoapGeneralError.
            assertEquals(Integer.valueOf(CloudSites.ERROR_VERSION_CONFLICT), e.ErrorCode);
            assertEquals("Site " + stored.id + " is at version 2, not 1", e.ErrorMessage);
        }
    }

    @Test
    public void removeSiteRemovesItAndAnUnsignedRequestGetsTheServicesFault() throws Exception {
        CloudSites.Site stored = cloud.sites().add("Old house");
        // Removal sends the site's current version as well as its id.
        service().RemoveSite(String.valueOf(stored.id), stored.version);
        assertNull(cloud.sites().get(stored.id));

        // With the token gone the next request goes out unsigned. The id and version sent are
        // arbitrary, because only the sign-in fault message is checked.
        new AuthPrefsHelper().removeAccessToken();
        try {
            service().RemoveSite("1", 1);
            fail("An unsigned request must fail");
        } catch (SoapGeneralError e) {
            assertEquals("Not signed in", e.ErrorMessage);
        }
    }
}
