package com.lanrato.riversdk.task

import com.lanrato.riversdk.common.log.LogHelper

/**
 * One unit of SDK start-up work. start() runs execute(): on the caller's thread when the task is
 * made to be waited for (waitForEnd), else (the default) on a thread of its own at the task's
 * priority. An exception in execute() is logged and ends only that task.
 */
abstract class JobTask(
    private val name: String,
    private var priority: Int = Thread.NORM_PRIORITY,
    private val waitForEnd: Boolean = false
) {
    constructor(name: String) : this(name, Thread.NORM_PRIORITY, false)

    abstract fun execute()

    fun getName(): String = name

    /**
     * The priority of the thread the task runs on (1..10, as java.lang.Thread).
     */
    fun setThreadPriority(priority: Int) {
        this.priority = priority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY)
    }

    fun start() {
        if (waitForEnd) {
            run()
        } else {
            val thread = Thread({ run() }, "JobTask-$name")
            thread.priority = priority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY)
            thread.start()
        }
    }

    private fun run() {
        try {
            LogHelper.d(TAG, "run $name")
            execute()
        } catch (e: Exception) {
            LogHelper.e(TAG, "task $name failed", e)
        }
    }

    companion object {
        private const val TAG = "JobTask"
    }
}
