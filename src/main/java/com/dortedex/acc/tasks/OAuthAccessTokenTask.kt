package com.dortedex.acc.tasks

import android.net.Uri
import com.dortedex.acc.AccApplication
import com.dortedex.acc.helpers.AuthPrefsHelper
import com.dortedex.acc.listeners.OauthListener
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
 * A new SupervisorJob is created on every read of coroutineContext, so each launch has its own
 * parent job and nothing in this class cancels it.
 */
class OAuthAccessTokenTask : CoroutineScope {
    // Work runs on the IO dispatcher under a SupervisorJob, so a failing child does not
    // cancel the scope
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * Method launches the asynchronous task with CoroutineScope to get the access token
     * which is used for authorization, uses coroutineExceptionHandler to handle the exceptions
     *
     * @param url  to get the token
     * @param consumer  for authorization
     * @param provider for authorization
     * @param listener  for listening listeners events
     */
    fun fetchToken(
        url: Uri,
        consumer: OAuthConsumer,
        provider: OAuthProvider,
        listener: OauthListener
    ) {
        // Only logs. Exceptions thrown inside the Main-thread callbacks end up here, and the
        // listener is not told.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        launch(coroutineExceptionHandler) {
            var success = false
            // Null when the callback Uri has no oauth_verifier; it is passed on unchanged.
            val oauthVerifier = url.getQueryParameter("oauth_verifier")
            try {
                AxisLog.d("Trying to retrieve access token")
                val prefsHelper = AuthPrefsHelper(AccApplication.getContext())
                // The consumer must carry the saved request token and secret before the exchange,
                // or the provider cannot sign the access token request.
                consumer.setTokenWithSecret(
                    prefsHelper.requestToken,
                    prefsHelper.requestTokenSecret
                )
                // this will populate token and token_secret in consumer
                provider.setOAuth10a(true)
                // Blocking network call, kept on the IO dispatcher. Any exception skips the
                // storing steps below.
                provider.retrieveAccessToken(consumer, oauthVerifier)
                // Store access token and token secret for future access
                prefsHelper.removeRequestToken()
                prefsHelper.setAccessToken(consumer.token, consumer.tokenSecret)
                // Set last, so an exception in any earlier step reports onError.
                success = true
            } catch (e: Exception) {
                AxisLog.exception(e)
            }
            // Exactly one listener callback runs, always on the main thread.
            withContext(Dispatchers.Main) {
                if (success) {
                    listener.onAccessTokenReceived()
                } else {
                    listener.onError()
                }
            }
        }
    }
}
