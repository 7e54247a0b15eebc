package com.lanrato.riversdk.functions.samsungcloud.model

/**
 * The kind of account the player signed in with, as sent to the cloud service under
 * "login_account_type" (its value). The kinds are named by the sign-in flow that sends them.
 */
enum class LoginAccountType(val value: String);
