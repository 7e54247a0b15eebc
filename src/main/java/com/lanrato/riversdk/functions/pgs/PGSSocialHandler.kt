/*
 * Connects the generic SocialHandler achievement and game-stats calls to Play Games Services. Each
 * method gets a new PGS client from the Activity it is given, so the handler keeps no state and
 * needs no setup. recordAndUploadGameStats uses GameStatsPropertyMapper to turn the SDK's
 * GameStatsEvent list into PlayerGameEvent objects. It then records them and asks PGS to upload
 * them.
 */
package com.lanrato.riversdk.functions.pgs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.social.SocialHandler
import com.lanrato.riversdk.core.social.model.GameStatsEvent
import com.lanrato.riversdk.core.social.util.GameStatsPropertyMapper
import com.lanrato.riversdk.listener.ResultListener
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.playergameevent.PlayerGameEvent

/**
 * PGS (Play Games Services) 的 [SocialHandler] 实现。
 *
 * 该类封装成就与 GameStats 相关的 PGS 调用。
 */
class PGSSocialHandler : SocialHandler() {
    /**
     * This is empty because the handler holds no per-context state; clients come from the Activity
     * on each call.
     */
    override fun onAttachContext(context: Context?) {
    }

    override fun init(context: Context?) {
    }

    companion object {
        /**
         * This is the request code passed to startActivityForResult for the achievements screen,
         * and the host Activity receives it back in onActivityResult.
         */
        private const val REQUEST_CODE_ACHIEVEMENTS = 20737
        private const val LOG_TAG = "PGSSocialHandler"
    }

    override fun getName(): String {
        return "PGSSocialHandler"
    }

    override fun showAchievements(activity: Activity) {
        // Only a success listener is attached, so if the intent can't be fetched, nothing is shown
        // and no error reaches the caller.
        PlayGames.getAchievementsClient(activity)
            .achievementsIntent
            .addOnSuccessListener { intent: Intent -> this.startAchievementsIntent(activity, intent) }
    }

    private fun startAchievementsIntent(activity: Activity, intent: Intent) {
        ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE_ACHIEVEMENTS, null)
    }

    override fun incrementAchievement(activity: Activity, achievementId: String, count: Int) {
        PlayGames.getAchievementsClient(activity).increment(achievementId, count)
    }

    override fun unlockAchievement(activity: Activity, achievementId: String) {
        PlayGames.getAchievementsClient(activity).unlock(achievementId)
    }

    /**
     * Every input is checked before anything is recorded. A null Activity, an empty list, a null
     * or unnamed event, or a failed property mapping ends the call with onFailure(0, ...) and
     * sends no events. For example, with three events where the second has an empty name, the
     * first event is built but then dropped, and nothing is recorded.
     */
    override fun recordAndUploadGameStats(activity: Activity?, events: List<GameStatsEvent?>?, listener: ResultListener<Bundle?>?) {
        try {
            if (activity == null) {
                listener?.onFailure(0, "activity is null")
                return
            }

            if ((events == null) || events.isEmpty()) {
                listener?.onFailure(0, "events is empty")
                return
            }

            val gameStatsClient = PlayGames.getGameStatsClient(activity)
            val playerGameEvents = ArrayList<PlayerGameEvent>()

            for (event in events) {
                if ((event == null) || event.eventName.isNullOrEmpty()) {
                    listener?.onFailure(0, "eventName is null")
                    return
                }

                val mapped = GameStatsPropertyMapper.mapProperties(event.properties)
                if (!mapped.isSuccess) {
                    listener?.onFailure(0, mapped.errorMessage)
                    return
                }

                // The name was checked above, so this non-null assertion can't fail.
                val builder = PlayerGameEvent.Builder(event.eventName!!)
                for (property in mapped.properties) {
                    // Each cast trusts the mapper to pair the valueType with a value of that
                    // Kotlin type. A mismatch throws, and the catch below handles it.
                    when (property.valueType) {
                        GameStatsPropertyMapper.ValueType.STRING -> builder.addProperty(property.key, property.value as String)
                        GameStatsPropertyMapper.ValueType.BOOLEAN -> builder.addProperty(property.key, property.value as Boolean)
                        GameStatsPropertyMapper.ValueType.LONG -> builder.addProperty(property.key, property.value as Long)
                        GameStatsPropertyMapper.ValueType.DOUBLE -> builder.addProperty(property.key, property.value as Double)
                    }
                }
                playerGameEvents.add(builder.build())
            }

            if (playerGameEvents.size == 1) {
                gameStatsClient.recordEvent(playerGameEvents[0])
            } else {
                gameStatsClient.recordEvents(playerGameEvents)
            }
            // Upload is requested only after recording. Success is then reported at once with an
            // empty Bundle, without looking at what the PGS calls return.
            gameStatsClient.requestEventsUpload()
            listener?.onSuccess(Bundle())
        } catch (ex: Exception) {
            LogHelper.e(LOG_TAG, "recordAndUploadGameStats error: " + ex.message)
            listener?.onFailure(0, ex.message ?: "recordAndUploadGameStats exception")
        }
    }
}
