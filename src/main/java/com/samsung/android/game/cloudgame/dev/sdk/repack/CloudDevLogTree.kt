/*
 * A Logger tree that writes only error and info messages under one fixed tag. The caller's file,
 * line and method are formatted into a prefix that is put in front of each message text.
 */
package com.samsung.android.game.cloudgame.dev.sdk.repack

import android.util.Log

class CloudDevLogTree: Logger.Tree() {
    private val tag = "CloudDevSdk"

    companion object {
        private class ElementFormatter {
            companion object {
                fun formatElement(
                    element: StackTraceElement
                ): String {
                    return String.format(
                        "[(%s:%d):%s] ",
                        element.fileName,
                        element.lineNumber,
                        element.methodName
                    )
                }
            }
        }
    }

    override fun createElementTag(element: StackTraceElement): String {
        return ElementFormatter.formatElement(element)
    }

    // Only error and info messages are logged
    override fun isLoggable(priority: Int): Boolean {
        return priority == Log.ERROR || priority == Log.INFO
    }

    // The element tag is prefixed to the message; the fixed tag is used as the log tag
    override fun log(priority: Int, tag: String?, message: String) {
        // The tag parameter is joined to the message; if it is null, the text "null" is prefixed.
        super.log(priority, this.tag, tag + message)
    }
}
