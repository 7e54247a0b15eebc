package com.lanrato.riversdk.settings

/**
 * Facebook app id and client token.
 */
class FacebookConfig {
    var appId: String? = null
    var clientToken: String? = null
}
