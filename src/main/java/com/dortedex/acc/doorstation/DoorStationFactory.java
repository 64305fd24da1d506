/*
 * Resolves the serial number of a calling door station to a logged-in DoorStation.
 * getInstanceAndLogin asks SiteLookup for the sites that hold the serial. For each site it takes
 * the first camera with that serial and the site password, makes sure remote access has an
 * application certificate, and lets DoorStationLoginHelper try the connection candidates. The
 * first site whose login succeeds produces the result. Sites with no matching camera or no
 * password are skipped, and null comes back when no site gives a connection.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;
import android.text.TextUtils;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.database.SiteLookup;
import com.dortedex.acc.doorstation.callhandling.DoorStation;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DoorStationFactory {

    /**
     * Blocks the calling thread, because DoorStationLoginHelper.login waits for the asynchronous
     * login to finish. Sites are tried in the iteration order of the returned set, and the method
     * returns on the first success.
     */
    public DoorStation
    getInstanceAndLogin(Context context, String serialNumber, String localAddress) {
        final SiteLookup siteLookup = new SiteLookup(context);
        final Set<String> siteIds = siteLookup.getSiteIdsForDevice(serialNumber);
        if (siteIds.isEmpty()) {
            AxisLog.d("No site found with device serial number " + serialNumber + ". Event is ignored.");
            return null;
        }

        AxisLog.d(siteIds.size() + " sites found with device " + serialNumber);
        final DoorStationLoginHelper loginHelper = new DoorStationLoginHelper(context);
        for (String siteId : siteIds) {
            // Keeps only the site's cameras whose serial equals the calling one exactly, so an
            // empty list means this site knows the serial but holds no camera record for it.
            final List<MyAxisCamera> devices = filterCamerasWithSerial(MyAxisCamera.getAll(siteId), serialNumber);
            if (devices.isEmpty()) {
                AxisLog.d("No device with serial " + serialNumber + " found in site with id " + siteId);
                continue;
            }

            // The password is checked before the certificate step, so remote access is never set
            // up for a site that could not log in anyway.
            final String sitePassword = siteLookup.getPasswordForSiteId(siteId);
            if (TextUtils.isEmpty(sitePassword)) {
                AxisLog.d("No password found for site " + siteId);
                continue;
            }

            // The certificate check runs once per site inside the loop, but it only fetches a blob
            // while no certificate exists. A failure is just logged and the login is still
            // attempted.
            try {
                if (!RemoteAccessManager.getCertificateManager().hasAppCertificate()) {
                    AxisLog.w("No application certificate available, retrieving blob...");
                    setupRemoteAccess();
                }
            } catch (MalformedURLException | AccWsException e) {
                AxisLog.w("Failed to setup remote access", e);
            }

            // When one site holds several cameras with the same serial, only the first is used.
            final MyAxisCamera doorStation = devices.get(0);
            final ConnectionInfo connectionInfo = loginHelper.login(doorStation, localAddress, sitePassword);
            if (connectionInfo != null) {
                // Address, port, user and video source come from whichever candidate (local,
                // manual or proxied remote) actually logged in, while the password is the site
                // password.
                return new DoorStation(connectionInfo.getSerialNumber(), doorStation.getName(),
                        connectionInfo.getPort(), connectionInfo.getAddress(), connectionInfo.getUser(),
                        sitePassword, connectionInfo.getVideoSource(), connectionInfo.getStreamAuthenticationMethod(),
                        ConnectionStatus.CONNECTED);
            }
        }

        AxisLog.d("Failed to login to any device with serial " + serialNumber);
        return null;
    }

    /**
     * Exact, case-sensitive match that keeps the input order; an empty input gives an empty list.
     */
    private List<MyAxisCamera>
    filterCamerasWithSerial(Collection<MyAxisCamera> cameras, String serialNumber) {
        final List<MyAxisCamera> devices = new ArrayList<>();
        for (MyAxisCamera camera : cameras) {
            if (camera.getSerialNumber().equals(serialNumber)) {
                devices.add(camera);
            }
        }
        return devices;
    }

    /**
     * Downloads the blob from the accws host and initialises RemoteAccessManager with it. Both
     * exceptions go back to the caller, which logs them.
     */
    private void setupRemoteAccess() throws MalformedURLException, AccWsException {
        final String blob = new AccWsClient().getBlob(SiteResourcesUrlHolder.getAccwsHost());
        RemoteAccessManager.initWithBlob(blob);
    }
}
