/*
 * Obtains a Play Games player id and server auth token for a caller-supplied web client id and
 * reports them through AuthCallback. Both public entry points first ask isAuthenticated.
 * operateGamesSnapshot goes through fetchGamesProfile, which runs launchProfileFlow directly or,
 * when not authenticated, makes one interactive sign-in through requestSignIn and then runs the
 * same flow. refreshGameAuthToken never prompts: it fails at once when not authenticated and
 * otherwise runs launchRefreshAuth. The signInRequested flag is shared by every call on one
 * instance, and the final callbacks of both flows run inside GlobalScope coroutines rather than on
 * the caller's thread.
 */
package com.lanrato.riversdk.functions.pgs

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.pgs.PgsManager
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GamesLoginApi {

    companion object {
        const val LOG_TAG = "PGSLoginApi"
        const val KEY_PLAYER_ID = "PLAYER_ID"
        const val KEY_SERVER_AUTH_TOKEN = "SERVER_AUTH_TOKEN"
        const val KEY_USER_PROFILE = "USER_PROFILE"
        const val KEY_PGS_OPERATION = "PGS_OPERATION"
    }

    /**
     * Outcome contract for callers. onFailed reports a missing or denied authentication, onError
     * reports an exception thrown while fetching the token, and nothing in this class calls
     * onCancel.
     */
    interface AuthCallback<T> {
        fun onSuccess(bundle: T)
        fun onFailed(code: Int, msg: String)
        fun onError(code: Int, msg: String, params: Map<String, String>)
        fun onCancel()
    }

    /**
     * Set while an interactive sign-in is in progress and cleared when it completes. Unauthenticated
     * fetches made during that time neither sign in nor call authCallback.
     */
    private val signInRequested = AtomicBoolean(false)

    /**
     * Suspends until the current-player-id task completes. A failed task or a null result resumes
     * with an empty string instead of throwing, so this step never fails the flows that use it.
     */
    @Suppress("DEPRECATION")
    private suspend fun getPlayerId(activity: Activity): String =
        suspendCancellableCoroutine { cont ->
            PlayGames.getPlayersClient(activity).currentPlayerId.addOnCompleteListener { task ->
                val playerId = if (task.isSuccessful) task.result ?: "" else ""
                LogHelper.e(LOG_TAG, "getPlayerId: $playerId")
                cont.resume(playerId)
            }
        }

    /**
     * Suspends until requestServerSideAccess completes. Success resumes with the token, or an
     * empty string when the result is null. Failure throws the task's exception, or a generic one,
     * which launchProfileFlow's catch and launchRefreshAuth's try turn into onError 140005. No
     * caller here passes forceRefresh.
     */
    private suspend fun requestServerAuthToken(
        activity: Activity,
        webClientId: String,
        forceRefresh: Boolean = false
    ): String = suspendCancellableCoroutine { cont ->
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.requestServerSideAccess(webClientId, forceRefresh)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    cont.resume(task.result ?: "")
                } else {
                    cont.resumeWithException(task.exception ?: Exception("requestServerSideAccess failed"))
                }
            }
    }

    /**
     * A failed isAuthenticated task or a null result counts as not authenticated and leads to
     * sign-in. When a sign-in is already pending, compareAndSet returns false and this call ends
     * without any callback.
     */
    private fun fetchGamesProfile(
        activity: Activity,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.i(LOG_TAG, "fetchGamesProfile")
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.isAuthenticated.addOnCompleteListener { isAuthTask ->
            val apiAuthenticated =
                isAuthTask.isSuccessful &&
                        isAuthTask.result != null &&
                        isAuthTask.result.isAuthenticated
            when {
                apiAuthenticated -> launchProfileFlow(activity, webClientId, authCallback)
                else -> {
                    LogHelper.e(LOG_TAG, "fetchGamesProfile--isAuthenticated() = false,request signIn")
                    // only one interactive sign-in attempt at a time
                    if (signInRequested.compareAndSet(false, true)) {
                        requestSignIn(activity, gamesSignInClient, webClientId, authCallback)
                    }
                }
            }
        }
    }

    /**
     * Uses the same authentication check as fetchGamesProfile but never starts a sign-in. An
     * unauthenticated user gets onFailed with code 140002 straight away.
     */
    fun refreshGameAuthToken(activity: Activity, webClientId: String, authCallback: AuthCallback<Bundle>) {
        LogHelper.i(LOG_TAG, "refreshGameAuthToken")
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.isAuthenticated.addOnCompleteListener { isAuthTask ->
            val apiAuthenticated =
                isAuthTask.isSuccessful &&
                        isAuthTask.result != null &&
                        isAuthTask.result.isAuthenticated
            when {
                apiAuthenticated -> launchRefreshAuth(activity, webClientId, authCallback)
                else -> {
                    LogHelper.e(LOG_TAG, "refreshGameAuthToken--not authenticated")
                    authCallback.onFailed(140002, "Not authenticated")
                }
            }
        }
    }

    /**
     * The bundle is read only to log the operation, which is 0 when KEY_PGS_OPERATION is absent.
     * The work itself is always a profile fetch.
     */
    fun operateGamesSnapshot(
        activity: Activity,
        webClientId: String,
        bundle: Bundle,
        authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.i(LOG_TAG, "operateGamesSnapshot-operate=${bundle.getInt(KEY_PGS_OPERATION, 0)}")
        fetchGamesProfile(activity, webClientId, authCallback)
    }

    private fun requestSignIn(
        activity: Activity,
        gamesSignInClient: GamesSignInClient,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.e(LOG_TAG, "fetchGamesProfile--request signIn then retry")
        // The flag is cleared first, whatever the outcome, so a later fetch can start a new
        // sign-in. Success runs the profile flow as if the user had been authenticated already. A
        // failed task or a non-authenticated result gives onFailed with PgsManager.PGS_DENY_CODE.
        gamesSignInClient.signIn().addOnCompleteListener { signTask ->
            signInRequested.set(false)
            when {
                signTask.isSuccessful && signTask.result?.isAuthenticated == true ->
                    launchProfileFlow(activity, webClientId, authCallback)

                else -> {
                    LogHelper.d(
                        LOG_TAG,
                        "fetchGamesProfile retry failed-${if (signTask.isSuccessful) signTask.result?.isAuthenticated else null}"
                    )
                    authCallback.onFailed(PgsManager.PGS_DENY_CODE, "Authenticated failed")
                }
            }
        }
    }

    private fun launchProfileFlow(
        activity: Activity,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        // The coroutine belongs to GlobalScope, so it is not cancelled when the activity finishes
        // and keeps the activity referenced until both tasks complete.
        GlobalScope.launch {
            val userInfoFlow = flow {
                emit(getPlayerId(activity))
            }

            val serverAuthTokenFlow = flow {
                emit(requestServerAuthToken(activity, webClientId))
            }

            // zip pairs the single player id with the single token into one Bundle. If
            // requestServerAuthToken throws, catch reports onError and collect receives nothing,
            // so the caller does not also get onSuccess.
            userInfoFlow
                .zip(serverAuthTokenFlow) { playerId, authToken ->
                    Bundle().apply {
                        putString(KEY_PLAYER_ID, playerId)
                        putString(KEY_SERVER_AUTH_TOKEN, authToken)
                    }
                }
                .catch { ex ->
                    authCallback.onError(140005, ex.message ?: "", mapOf())
                }
                .collect { bundle ->
                    authCallback.onSuccess(bundle)
                }
        }
    }

    private fun launchRefreshAuth(
        activity: Activity,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        GlobalScope.launch {
            val playerId = ""
            val serverAuthToken = try {
                requestServerAuthToken(activity, webClientId)
            } catch (ex: Exception) {
                authCallback.onError(140005, ex.message ?: "", mapOf())
                return@launch
            }
            // Unlike launchProfileFlow, this result packs the id and token as one JSON string
            // under KEY_USER_PROFILE, for example {"PLAYER_ID":"","SERVER_AUTH_TOKEN":"abc"}.
            // Receivers must therefore parse that string rather than read KEY_SERVER_AUTH_TOKEN
            // directly.
            val refreshAuthInfo = JSONObject()
            refreshAuthInfo.put(KEY_PLAYER_ID, playerId)
            refreshAuthInfo.put(KEY_SERVER_AUTH_TOKEN, serverAuthToken)
            authCallback.onSuccess(
                Bundle().apply {
                    putString(KEY_USER_PROFILE, refreshAuthInfo.toString())
                }
            )
        }
    }
}
