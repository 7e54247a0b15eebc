/*
 * A Serializable data holder for popup identifiers and report data. Its string fields default to
 * empty strings and reportData defaults to null.
 */
package com.lanrato.riversdk.core.purchase.model

import java.io.Serializable

data class PopupInfo(
    public var activityId: String? = "",
    public var tcaActionId: String? = "",
    public var deepLinkId: String? = "",
    public var popupSource: String? = "",
    public var popupResourceId: String? = "",
    public var reportData: Map<String, Any>? = null
) : Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps Java serialization from computing an ID out of the class
         * shape.
         */
        private const val serialVersionUID: Long = 1L
    }
}
