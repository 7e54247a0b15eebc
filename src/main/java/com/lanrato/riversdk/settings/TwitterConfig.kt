package com.lanrato.riversdk.settings

/**
 * Twitter keys and the share type (1 = web share).
 */
class TwitterConfig {
    var consumerKey: String? = null
    var consumerSecret: String? = null
    var twitterShareType: Int = 0
}
