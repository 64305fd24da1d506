/*
 * Runs the configuration session: it finds cameras over mDNS, announces this device under
 * Build.MODEL, and serves a web server on one shared port. startConfigurationServer first tears
 * everything down and then starts discovery, the announcement and the web server in that order.
 * When discovery times out, its results are turned into BonjourConnectionInfo objects and handed
 * to the web server as an unmodifiable list. The received configuration reaches the caller through
 * the web server's listener, and saveConfiguration persists it through ConfigurationUtils.
 */
package com.dortedex.acc.configuration;

import android.content.Context;
import android.os.Build;

import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.acc.configuration.announce.ServiceAnnouncer;
import com.dortedex.acc.configuration.discovery.BonjourConnectionInfo;
import com.dortedex.acc.configuration.discovery.BonjourDiscovery;
import com.dortedex.acc.configuration.discovery.DiscoveryListener;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * The purpose of has the model is to keep business logic in one place.
 * It handles discovery, web server and announcing.
 */
class ConfigurationModel {
    /**
     * The announcement and the web server share this port, so a peer that resolves the announced
     * service reaches the server at that port.
     */
    private static final int WEB_SERVER_PORT = 1999;
    final private Context context;
    /**
     * announcer, bonjourDiscovery and webServer stay null until the first start. The stop helpers
     * check for null, so stopping before any start does nothing.
     */
    private ServiceAnnouncer announcer;
    private BonjourDiscovery bonjourDiscovery;
    final private ConfigurationUtils configurationUtils;
    private WebServer webServer;

    public ConfigurationModel(Context context) {
        this.context = context;
        configurationUtils = new ConfigurationUtils(context);
    }

    private void registerService() {
        announcer = new ServiceAnnouncer(context);
        announcer.registerService(Build.MODEL, WEB_SERVER_PORT);
    }

    private void startDiscovery(TaskCancellation taskCancellation) {
        bonjourDiscovery = new BonjourDiscovery(context, taskCancellation);
        bonjourDiscovery.registerListener(new DiscoveryListener() {
            @Override
            public void onFinish(Map<String, ServiceInfo> discoveredDevices) {
                List<BonjourConnectionInfo> bonjourConnectionInfoList = new ArrayList<>();
                for (ServiceInfo serviceInfo : discoveredDevices.values()) {
                    bonjourConnectionInfoList.add(new BonjourConnectionInfo(serviceInfo));
                }
                // webServer is read when the callback runs, not when the listener is created, so
                // the list goes to whichever server the field holds at that moment.
                webServer.setDeviceList(Collections.unmodifiableList(bonjourConnectionInfoList));
            }

            @Override
            public void onStop() {
                AxisLog.d("Discovery service has been stopped");
            }
        });
        bonjourDiscovery.start();
    }

    private void startWebServer(WebServer.OnConfigurationReceivedListener onConfigurationReceivedListener) {
        webServer = new WebServer(WEB_SERVER_PORT);
        webServer.setOnConfigurationReceivedListener(onConfigurationReceivedListener);
        try {
            webServer.start();
        } catch (IOException e) {
            // A failed start is only logged. The field still holds the server, so a later
            // stopWebServer calls stop on it.
            AxisLog.exception(e);
        }
    }

    private void stopDiscovery() {
        if (bonjourDiscovery != null) {
            bonjourDiscovery.stop();
            // stop() notifies onStop to the current listeners before they are cleared. A later
            // discovery then starts with no listeners from the previous session.
            bonjourDiscovery.removeAllListeners();
        }
    }

    private void stopWebServer() {
        if (webServer != null) {
            webServer.stop();
        }
    }

    private void unregisterService() {
        if (announcer != null) {
            announcer.unregisterService();
        }
    }

    public boolean saveConfiguration(TvConfiguration tvConfiguration) {
        return configurationUtils.saveConfiguration(tvConfiguration);
    }

    public void stopConfigurationServer() {
        stopDiscovery();
        unregisterService();
        stopWebServer();
    }

    public void startConfigurationServer(TaskCancellation taskCancellation, WebServer.OnConfigurationReceivedListener onConfigurationReceivedListener) {
        // A second call replaces the previous discovery, announcement and server instead of
        // running alongside them.
        stopConfigurationServer();
        startDiscovery(taskCancellation);
        registerService();
        startWebServer(onConfigurationReceivedListener);
    }
}
