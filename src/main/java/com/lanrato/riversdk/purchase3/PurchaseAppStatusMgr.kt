/*
 * Tracks whether a purchase is in progress and ends it if the game returns to the foreground and
 * the purchase then stays unfinished for 1500 ms. At that point it either cancels the running
 * "purchase" task or, when no such task runs, sends code 10003 straight to the purchase callback.
 * The expected order is startPurchase, then any number of onGameResume calls, then endPurchase. An
 * endPurchase that arrives before the delay runs out removes the scheduled task. pending,
 * purchaseInfo, recoveryStage and pendingRecovery are read and written under lock, from callers'
 * threads and from the main-thread task.
 */
package com.lanrato.riversdk.purchase3

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.dispatch.CallbackDispatcher
import com.lanrato.riversdk.util.MainThreadDispatcher

object PurchaseAppStatusMgr {

    private const val TAG = "PurchaseAppStatusMgr"

    /** 延迟补发 DelayedRecovery 延迟时间（ms） */
    private const val RECOVERY_DELAY_MS = 1500L

    init {
        LogHelper.d("PurchaseAppStatusManager", "<clinit>")
    }

    /**
     * 标记是否处于支付阶段
     */
    private var pending: Boolean = false

    /**
     * 保存当前支付请求参数
     */
    private var purchaseInfo: PurchaseInfo? = null

    /**
     * 延迟补发取消回调任务
     */
    private var pendingRecovery: Runnable? = null

    /**
     * Moves from IDLE to WAITING on a resume, then to RECOVERING when the task fires, and back to
     * IDLE through clearStateLocked, endPurchase or startPurchase. Any stage other than IDLE
     * blocks new scheduling.
     */
    private enum class RecoveryStage { IDLE, WAITING, RECOVERING }

    private val lock = Any()

    /**
     * Bound to the main looper, so the delayed task runs on the main thread, and removeCallbacks
     * must use this same handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var recoveryStage = RecoveryStage.IDLE

    // -------------------- 外部接口 --------------------

    /**
     * 支付开始
     */
    fun startPurchase(purchaseInfo: PurchaseInfo?) {
        LogHelper.d("PurchaseAppStatusManager", "startPurchase purchaseInfo=$purchaseInfo")
        synchronized(lock) {
            pending = true
            this.purchaseInfo = purchaseInfo
            // A task already scheduled is not removed here, but resetting the stage to IDLE makes
            // it exit at its WAITING check.
            recoveryStage = RecoveryStage.IDLE

            LogHelper.d(TAG, "startPurchase, purchaseInfo=$purchaseInfo")
        }
    }

    /**
     * 支付结束
     */
    fun endPurchase() {
        LogHelper.d("PurchaseAppStatusManager", "endPurchase")
        synchronized(lock) {
            // Removes a queued task, and a task that is already waiting on lock will see pending
            // false and exit.
            cancelPendingRecovery()
            pending = false
            purchaseInfo = null
            recoveryStage = RecoveryStage.IDLE

            LogHelper.d(TAG, "endPurchase, pending=false")
        }
    }

    /**
     * 游戏重回前台，由外部主动调用
     */
    fun onGameResume(activity: Activity?) {
        LogHelper.d("PurchaseAppStatusManager", "onGameResume activity=$activity")
        synchronized(lock) {
            if (!pending) {
                return
            }

            // Repeated resumes do not restart the timer; resumes at 0 ms and 1000 ms still give
            // recovery at 1500 ms.
            if (recoveryStage != RecoveryStage.IDLE) {
                LogHelper.d(TAG, "onGameResume skip, recoveryStage=$recoveryStage")
                return
            }

            LogHelper.i(TAG, "onGameResume schedule delayed recovery, purchaseInfo=$purchaseInfo")
            recoveryStage = RecoveryStage.WAITING
            scheduleDelayedRecovery()
        }
    }

    /**
     * 取消 DelayedRecovery
     */
    private fun cancelPendingRecovery() {
        // Touches pendingRecovery and is only called while lock is held.
        LogHelper.d("PurchaseAppStatusManager", "cancelPendingRecovery")
        pendingRecovery?.let {
            mainHandler.removeCallbacks(it)
            pendingRecovery = null
            LogHelper.d(TAG, "cancelPendingRecovery: delayed recovery cancelled")
        }
    }

    /**
     * 排期延迟补发取消回调
     */
    private fun scheduleDelayedRecovery() {
        LogHelper.d("PurchaseAppStatusManager", "scheduleDelayedRecovery")
        cancelPendingRecovery()

        val task = Runnable {
            LogHelper.d("PurchaseAppStatusManager", "scheduleDelayedRecovery\$lambda\$5")
            synchronized(lock) {
                // Checked again because endPurchase, startPurchase or a new purchase may have
                // changed the state between posting and running.
                if (!pending || recoveryStage != RecoveryStage.WAITING) {
                    LogHelper.d(TAG, "delayedRecovery cancelled, state changed")
                    return@Runnable
                }

                LogHelper.i(TAG, "delayedRecovery executing, no normal callback received")
                // RECOVERING lasts only inside this lock, because triggerCancelCallback resets the
                // stage to IDLE straight away.
                recoveryStage = RecoveryStage.RECOVERING

                triggerCancelCallback(reason = "activity_stack_cleared")
            }
        }

        pendingRecovery = task
        mainHandler.postDelayed(task, RECOVERY_DELAY_MS)

        LogHelper.d(TAG, "scheduleDelayedRecovery: will trigger in ${RECOVERY_DELAY_MS}ms")
    }

    /**
     * 触发 cancel 回调
     */
    private fun triggerCancelCallback(reason: String) {
        LogHelper.d("PurchaseAppStatusManager", "triggerCancelCallbackLocked reason=$reason")
        LogHelper.w(TAG, "triggerCancelCallback reason=$reason")

        // State is cleared while the lock is held, and the dispose work is posted so that it runs
        // later, outside the lock.
        clearStateLocked()
        postDisposePurchaseTask()
    }

    /**
     * 复位，清除支付状态与订单缓存
     */
    private fun clearStateLocked() {
        LogHelper.d("PurchaseAppStatusManager", "clearStateLocked")
        pending = false
        purchaseInfo = null
        recoveryStage = RecoveryStage.IDLE
    }

    private fun postDisposePurchaseTask() {
        LogHelper.d("PurchaseAppStatusManager", "disposePurchaseTask")
        // 在主线程结束正在运行的 purchase 任务；没有时直接回调
        MainThreadDispatcher.getInstance().post { disposeRunningPurchase() }
    }

    private fun disposeRunningPurchase() {
        LogHelper.d("PurchaseAppStatusManager", "disposePurchaseTask\$lambda\$6")
        // Runs on the main thread without the lock. Only a current task named "purchase" is
        // cancelled; in every other case, including no task at all, the purchase callback gets
        // 10003 directly.
        val runningTask = PurchaseDispatcher.getInstance().currentTask()

        if (runningTask != null && runningTask.name == "purchase") {
            LogHelper.i(TAG, "disposePurchaseTask: ${runningTask.name}")
            PurchaseDispatcher.getInstance().cancelTask(runningTask.name)
        } else {
            LogHelper.w(TAG, "disposePurchaseTask: runningTask is null or not purchase task, trigger callback directly")

            CallbackDispatcher.dispatch(
                null,
                10003,
                "app into background",
                null,
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)
            )
        }
    }
}
