/*
 * Runs a list of ScoreHandler objects in order. Each link is a new ScoreChain that shares the same
 * handler list and finish listener but points one index further. When the index passes the end,
 * the listener's onFinish is called.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity
import com.lanrato.riversdk.core.score.AppScoreBeanItem

/**
 * 评分处理链，依次执行各个处理器，全部执行完后回调结束
 */
class ScoreChain(
    private val activity: Activity,
    private val appScoreBean: AppScoreBeanItem,
    private val handlers: MutableList<ScoreHandler>,
    private val index: Int,
    private val chainStatus: ChainFinishListener? = null
) : ScoreHandler.Chain {

    override fun addHandler(handler: ScoreHandler) {
        handlers.add(handler)
    }

    /**
     * Clearing the shared list means a later proceed on any link finds the end at once and calls
     * onFinish again.
     */
    override fun finish() {
        chainStatus?.onFinish()
        handlers.clear()
    }

    override fun proceed() {
        if (index >= handlers.size) {
            chainStatus?.onFinish()
            return
        }
        val chain = ScoreChain(activity, appScoreBean, handlers, index + 1, chainStatus)
        val handler = handlers[index]
        handler.handle(activity, appScoreBean, chain)
    }

    interface ChainFinishListener {
        fun onFinish()
    }
}
