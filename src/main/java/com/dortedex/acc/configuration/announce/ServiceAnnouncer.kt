/*
 * Advertises a service of type _axis-companion-tv._tcp over DNS-SD through Android's NsdManager,
 * under a caller-chosen name and port, and withdraws it again. One registration listener, created
 * at construction, is given to both calls, because NsdManager ties an unregistration to the
 * registration made with the same listener object.
 */
package com.dortedex.acc.configuration.announce

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.dortedex.lib.log.AxisLog

class ServiceAnnouncer(context: Context) {
    companion object {
        private const val SERVICE_TYPE = "_axis-companion-tv._tcp"
    }

    private val nsdManager: NsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    private var listener: NsdManager.RegistrationListener? = null

    init {
        listener = initRegistrationListener()
    }

    /**
     * Registering again without unregistering first, or unregistering with no active registration,
     * makes NsdManager throw IllegalArgumentException, which is logged here and not rethrown.
     */
    fun registerService(name: String, port: Int) {
        NsdServiceInfo().apply {
            this.serviceName = name
            this.serviceType = SERVICE_TYPE
            this.port = port
            try {
                nsdManager.registerService(this, NsdManager.PROTOCOL_DNS_SD, listener)
            } catch (exception: IllegalArgumentException) {
                AxisLog.exception(exception)
            }
        }
    }

    fun unregisterService() {
        try {
            nsdManager.unregisterService(listener)
        } catch (exception: IllegalArgumentException) {
            AxisLog.exception(exception)
        }
    }

    /**
     * Every callback is empty, so registration results and failure codes never reach callers.
     */
    private fun initRegistrationListener() : NsdManager.RegistrationListener {
        return object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(serviceInfo: NsdServiceInfo) { }
            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) { }
            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) { }
            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) { }
        }
    }
}
