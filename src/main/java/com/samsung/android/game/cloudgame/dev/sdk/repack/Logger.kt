/*
 * The SDK's logger: messages go to every planted tree that finds them loggable, tagged with the
 * caller's stack frame as each tree formats it.
 */
package com.samsung.android.game.cloudgame.dev.sdk.repack

import android.util.Log

object Logger {
    val trees = mutableListOf<Tree>()

    @Volatile
    var treeArray: Array<Tree> = arrayOf()

    fun plant(tree: Tree) {
        synchronized(trees) {
            trees.add(tree)
            treeArray = trees.toTypedArray()
        }
    }

    fun debug(message: String) = dispatch(Log.DEBUG, message)

    fun loge(message: String) = dispatch(Log.ERROR, message)

    fun e(message: String) = dispatch(Log.ERROR, message)

    private fun dispatch(priority: Int, message: String) {
        // The frames of dispatch and of the public logging methods all belong to Logger, so the
        // first other frame is the caller. For a caller in a.b.Foo the default tag is Foo.
        val caller = Throwable().stackTrace.firstOrNull { it.className != Logger::class.java.name }
        for (tree in treeArray) {
            if (tree.isLoggable(priority)) {
                tree.log(priority, caller?.let { tree.createElementTag(it) }, message)
            }
        }
    }

    abstract class Tree {
        open fun createElementTag(element: StackTraceElement): String = element.className.substringAfterLast('.')

        open fun isLoggable(priority: Int): Boolean = true

        open fun log(priority: Int, tag: String?, message: String) {
            Log.println(priority, tag, message)
        }
    }
}
