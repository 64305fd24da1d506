package com.dortedex.acc.doorstation

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import com.dortedex.lib.log.AxisLog
import java.util.Locale
import java.util.concurrent.Executor

/**
 * Provides a common way to show BiometricPrompt dialog
 */
internal open class BiometricsAuthenticator(private val fragment: Fragment, private val context: Context) {

    companion object {
        private val supportedManufacturers = listOf("samsung", "google")
    }

    /**
     * Checks if the device supports Biometric Auth and if user registered it
     * @returns 'true' if Biometrics can be used, otherwise 'false'
     */
    fun isBiometricAuthPossible(): Boolean {
        // Devices from any other manufacturer return false before BiometricManager is queried.
        // Lowercasing makes the match case-insensitive.
        if (!supportedManufacturers.contains(Build.MANUFACTURER.lowercase(Locale.US))) {
            AxisLog.d("Biometrics not supported by device, proceeding without authentication.")
            return false
        }

        val biometricManager = BiometricManager.from(context)
        // Any status other than BIOMETRIC_SUCCESS yields false. The named cases differ only in
        // their log line.
        return when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> true
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                AxisLog.d("The user has not registered biometric credentials")
                false
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                AxisLog.d("Biometric HW unavailable.")
                false
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                AxisLog.d("No biometric hardware on this device.")
                false
            }
            else -> false
        }
    }

    /**
     * Shows biometric prompt dialog
     * @param title the text to show in the dialog, different depending on the action the dialog is used for
     * @param action a [BiometricProtectedAction] to run after authentication has succeeded
     */
    fun showBiometricAuthenticationDialog(title: String, action: BiometricProtectedAction) {
        // A negative button is required when no device-credential fallback is allowed. Pressing it
        // ends in onAuthenticationError.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setNegativeButtonText(context.getText(android.R.string.cancel))
                .build()

        // Callbacks arrive on the main thread through MainExecutor, so the action may touch UI.
        // Any error, including cancel, calls action.failed(). A rejected biometric the user may
        // retry is not reported.
        BiometricPrompt(fragment, MainExecutor(), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                action.failed()
                AxisLog.w("Biometric authentication failed with code: $errorCode msg: $errString")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                action.execute()
            }
        }).authenticate(promptInfo)
    }

    /**
     * Posts each callback to the main looper instead of running it on the calling thread.
     */
    inner class MainExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(runnable: Runnable) {
            handler.post(runnable)
        }
    }
}
