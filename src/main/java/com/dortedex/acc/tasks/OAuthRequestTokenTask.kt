package com.dortedex.acc.tasks

import android.content.Context
import com.dortedex.acc.enums.CommunicationStatus
import com.dortedex.acc.helpers.AuthPrefsHelper
import com.dortedex.acc.helpers.IntentHelper
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oauth.signpost.OAuthConsumer
import oauth.signpost.OAuthProvider
import kotlin.coroutines.CoroutineContext

/**
 * Same fresh-SupervisorJob-per-access scope as the access token task.
 */
class OAuthRequestTokenTask : CoroutineScope {
    // Work runs on the IO dispatcher under a SupervisorJob, so a failing child does not
    // cancel the scope
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * Method launches the asynchronous task with CoroutineScope to get the request token
     * which is used for authorization, uses coroutineExceptionHandler to handle the exceptions
     *
     * @param provider  for authorization
     * @param consumer  for authorization
     * @param context  for authorization intent
     */
    fun fetchToken(
        provider: OAuthProvider?,
        consumer: OAuthConsumer?,
        context: Context
    ) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        launch(coroutineExceptionHandler) {
            var authUrl: String? = null
            try {
                AxisLog.d("Trying to retrieve request token")
                // Get auth popup URL
                authUrl = provider!!.retrieveRequestToken(consumer, CALLBACK_URL)
                // If this line throws, authUrl is already set, so the OAuth activity still opens.
                AuthPrefsHelper(context).setRequestToken(consumer!!.token, consumer.tokenSecret)
            } catch (e: Exception) {
                AxisLog.e("Failed to retrieve request token" + e.message)
            }
            withContext(Dispatchers.Main) {
                // A null authUrl is the only failure signal and sends the user to the sites screen
                // with ERROR.
                if (authUrl == null) {
                    IntentHelper().startSitesActivity(
                        context,
                        CommunicationStatus.ERROR
                    )
                } else {
                    IntentHelper().startOAuthActivity(context, authUrl)
                }
            }
        }
    }

    companion object {
        /**
         * Redirect target given to the provider when requesting the token.
         */
        private const val CALLBACK_URL = "axis-oauth://callback"
    }
}
