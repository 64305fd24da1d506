package com.dortedex.acc.configuration

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.preference.PreferenceManager
import android.text.TextUtils

import com.dortedex.acc.configuration.security.KeyStoreUtil
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.MultiviewLayoutConfig
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Persists the configuration and the multiview layout in default shared preferences. The password
 * is stored encrypted with KeyStoreUtil.
 */
class ConfigurationUtils(context: Context) {
    companion object {
        private const val CONFIGURATION_KEY = "companion_tv_configuration"
        private const val KEY_SHOULD_DISPLAY_LAYOUT_SELECTOR = "layout_selector_displayed"
        private const val DEFAULT_LAYOUT_COLUMNS = 2
        private const val DEFAULT_LAYOUT_ROWS = 2

        private const val KEY_LAYOUT_LANDSCAPE_COLUMNS = "layout_landscape_columns"
        private const val KEY_LAYOUT_LANDSCAPE_ROWS = "layout_landscape_rows"
        private const val KEY_LAYOUT_PORTRAIT_COLUMNS = "layout_portrait_columns"
        private const val KEY_LAYOUT_PORTRAIT_ROWS = "layout_portrait_rows"
    }

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val keyStoreUtil = KeyStoreUtil()

    /**
     * Reset shared preferences for multiview layout, a simple way of ensuring that the default
     * layout is used for a newly configured tv.
     */
    private fun resetMultiviewLayoutPreferences() {
        sharedPreferences.edit().apply {
            remove(KEY_LAYOUT_LANDSCAPE_COLUMNS)
            remove(KEY_LAYOUT_LANDSCAPE_ROWS)
            remove(KEY_LAYOUT_PORTRAIT_COLUMNS)
            remove(KEY_LAYOUT_PORTRAIT_ROWS)
            apply()
        }
    }

    /**
     * Stop displaying the layout selector.
     */
    fun disableDisplayLayoutSelector() {
        sharedPreferences.edit().apply {
            putBoolean(KEY_SHOULD_DISPLAY_LAYOUT_SELECTOR, false)
            apply()
        }
    }

    fun getLayout(): MultiviewLayoutConfig {
        // the default grid depends on the number of configured video sources
        val cameraCount = restoreConfiguration()?.devices?.fold(0, { acc, device -> acc + device.videoSources.size })
        // 1 source gives 1x1 and 2 sources give 2 columns by 1 row. 0, 3 or more, or no
        // configuration give 2x2.
        val columns = when (cameraCount) {
            1 -> 1
            2 -> 2
            else -> DEFAULT_LAYOUT_COLUMNS
        }
        val rows = when (cameraCount) {
            1, 2 -> 1
            else -> DEFAULT_LAYOUT_ROWS
        }
        // Values stored by setLayout override the computed grid. saveConfiguration clears them.
        val landscapeColumns = sharedPreferences.getInt(KEY_LAYOUT_LANDSCAPE_COLUMNS, columns)
        val landscapeRows = sharedPreferences.getInt(KEY_LAYOUT_LANDSCAPE_ROWS, rows)
        val portraitColumns = sharedPreferences.getInt(KEY_LAYOUT_PORTRAIT_COLUMNS, columns)
        val portraitRows = sharedPreferences.getInt(KEY_LAYOUT_PORTRAIT_ROWS, rows)
        return MultiviewLayoutConfig(portraitColumns, portraitRows, landscapeColumns, landscapeRows)
    }

    fun isLiveConfigured(): Boolean {
        return restoreConfiguration() != null
    }

    /**
     * Restore a configuration object from shared preferences, private data (such as password) will be decrypted.
     * @return configuration object or null if no configuration is stored or there was a problem during restoration.
     */
    fun restoreConfiguration(): TvConfiguration? {
        // A missing key and an empty string both mean nothing is configured.
        val json = sharedPreferences.getString(CONFIGURATION_KEY, "")
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return try {
            val configuration: TvConfiguration? = Gson().fromJson(json, TvConfiguration::class.java)
            configuration?.also {
                // If decryption returns null, the password keeps the value read from storage.
                keyStoreUtil.decryptData(it.password)?.also { password ->
                    it.password = password
                }
            }
        } catch (e: JsonParseException) {
            AxisLog.e("Error restoring configuration", e)
            null
        }
    }

    /**
     * Save a configuration object in shared preferences, private data (such as password) will be encrypted.
     * @return true if successful operation.
     */
    fun saveConfiguration(configuration: TvConfiguration): Boolean {
        // Keys must exist before encrypting. On failure nothing is written.
        if (!KeyStoreUtil.createKeys()) {
            return false
        }
        val encrypted = keyStoreUtil.encryptData(configuration.password) ?: return false
        // This mutates the caller's object: its password now holds the encrypted value.
        configuration.password = encrypted
        val json = Gson().toJson(configuration)
        // The flag and the layout reset are applied asynchronously. Only the configuration write
        // is committed synchronously, so the return value reflects that write alone.
        sharedPreferences.edit().putBoolean(KEY_SHOULD_DISPLAY_LAYOUT_SELECTOR, true).apply()
        resetMultiviewLayoutPreferences()
        return sharedPreferences.edit().putString(CONFIGURATION_KEY, json).commit()
    }

    /**
     * Save multiview layout in shared preferences for both portrait and landscape orientations.
     * @param layoutConfig the portrait and landscape layouts.
     */
    fun setLayout(layoutConfig: MultiviewLayoutConfig) {
        sharedPreferences.edit().apply {
            putInt(KEY_LAYOUT_LANDSCAPE_COLUMNS, layoutConfig.getColumns(ORIENTATION_LANDSCAPE))
            putInt(KEY_LAYOUT_LANDSCAPE_ROWS, layoutConfig.getRows(ORIENTATION_LANDSCAPE))
            putInt(KEY_LAYOUT_PORTRAIT_COLUMNS, layoutConfig.getColumns(ORIENTATION_PORTRAIT))
            putInt(KEY_LAYOUT_PORTRAIT_ROWS, layoutConfig.getRows(ORIENTATION_PORTRAIT))
            apply()
        }
    }

    fun shouldDisplayLayoutSelector(): Boolean {
        // Defaults to true when the flag has never been written.
        return sharedPreferences.getBoolean(KEY_SHOULD_DISPLAY_LAYOUT_SELECTOR, true)
    }
}
