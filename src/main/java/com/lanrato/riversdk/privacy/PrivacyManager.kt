/*
 * Keeps the privacy flag and the login state in shared preferences through SharedPrefsUtils: the
 * old-agreement flag in one file, everything else in the account file. saveAccount stores the
 * current username and password, the last login type, and moves the account to the front of a JSON
 * list of accounts. saveUserInfo sets the in-memory session in UserInformation and stores its user
 * id and token, which hasServerCache and clearSession then check and remove. The companion's
 * static methods read and write the same keys as the instance methods, so either side sees the
 * other's writes.
 */
package com.lanrato.riversdk.privacy

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.utils.SharedPrefsUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's privacy agreement and the login data (saved account, last login type, the server's
 * session) as the device keeps them.
 */
class PrivacyManager {
    /**
     * Auto login stays off until setAutoLogin(true) has been stored.
     */
    fun isAutoLogin(context: Context): Boolean {
        return SharedPrefsUtils.getBoolean(context, LOGIN_FILE, KEY_AUTO_LOGIN, false)
    }

    fun setAutoLogin(context: Context, autoLogin: Boolean) {
        SharedPrefsUtils.putBoolean(context, LOGIN_FILE, KEY_AUTO_LOGIN, autoLogin)
    }

    /**
     * Returns the enum name written by saveLastLoginType, or empty when none is saved, so callers
     * compare by name rather than by enum.
     */
    fun getLastLoginType(context: Context): String? {
        return SharedPrefsUtils.getString(context, LOGIN_FILE, KEY_LAST_TYPE, "")
    }

    fun saveLastLoginType(context: Context, userType: UserType) {
        SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_LAST_TYPE, userType.name)
    }

    /**
     * A null from SharedPrefsUtils becomes an empty string, so callers never get null.
     */
    fun getSavedUsername(context: Context): String {
        return SharedPrefsUtils.getString(context, LOGIN_FILE, KEY_USERNAME, "") ?: ""
    }

    fun getSavedPassword(context: Context): String {
        return SharedPrefsUtils.getString(context, LOGIN_FILE, KEY_PASSWORD, "") ?: ""
    }

    /**
     * The account a login succeeded with is the one the next auto login uses.
     */
    fun saveAccount(context: Context, username: String, password: String, userType: UserType) {
        SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_USERNAME, username)
        SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_PASSWORD, password)
        saveLastLoginType(context, userType)
        // Drops any earlier entry with this username before the insert below, so each username
        // appears once, latest first; saving "a" over [b, a] gives [a, b].
        val accounts = getAccounts(context).filter { it.username != username }.toMutableList()
        accounts.add(0, UserInfo(username, password))
        saveAccounts(context, accounts)
    }

    /**
     * The server's user data becomes the session (UserInformation) and is kept for the next start.
     */
    fun saveUserInfo(context: Context, userType: UserType, data: JSONObject) {
        // optString gives an empty string for a missing key, so a response without userId or token
        // stores empty values, which hasServerCache treats as no cache.
        val userId = data.optString("userId")
        val token = data.optString("token")
        UserInformation.getInstance().setLoginUser(userType, userId, data.optString("userName"), token)
        SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_SESSION_USER, userId)
        SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_SESSION_TOKEN, token)
    }

    fun hasServerCache(context: Context): Boolean {
        // Both values must be non-empty; a stored user id with an empty token counts as no cached
        // session.
        return getSessionUserId(context).isNotEmpty() && getSessionToken(context).isNotEmpty()
    }

    fun getSessionUserId(context: Context): String {
        return SharedPrefsUtils.getString(context, LOGIN_FILE, KEY_SESSION_USER, "") ?: ""
    }

    fun getSessionToken(context: Context): String {
        return SharedPrefsUtils.getString(context, LOGIN_FILE, KEY_SESSION_TOKEN, "") ?: ""
    }

    /**
     * Removes only the session keys; the saved username, password, last login type and account
     * list stay.
     */
    fun clearSession(context: Context) {
        SharedPrefsUtils.remove(context, LOGIN_FILE, KEY_SESSION_USER)
        SharedPrefsUtils.remove(context, LOGIN_FILE, KEY_SESSION_TOKEN)
    }

    companion object {
        /**
         * Used only for the old-agreement flag; all login data lives in LOGIN_FILE.
         */
        private const val FILE = "RIVERSDK_PRIVACY_SP_FILE"
        private const val KEY_OLD_AGREED = "isOldAggreed"
        private const val LOGIN_FILE = "RIVERSDK_ACCOUNT_SP_STORAGE"
        private const val KEY_AUTO_LOGIN = "AUTO_LOGIN"
        private const val KEY_LAST_TYPE = "LAST_LOGIN_TYPE"
        private const val KEY_USERNAME = "LOGIN_USERNAME"
        private const val KEY_PASSWORD = "LOGIN_PWD"
        private const val KEY_SESSION_USER = "SESSION_USER_ID"
        private const val KEY_SESSION_TOKEN = "SESSION_TOKEN"
        private const val KEY_ACCOUNTS = "LOGIN_ACCOUNTS"

        /**
         * The shared instance through which getLastAccount and getLastPassword read the saved
         * credentials.
         */
        @JvmStatic
        val instance = PrivacyManager()

        /**
         * Whether the user agreed to the agreement of the older SDK.
         */
        @JvmStatic
        fun isOldAggreed(context: Context): Boolean {
            return SharedPrefsUtils.getBoolean(context, FILE, KEY_OLD_AGREED, false)
        }

        /**
         * The accounts that signed in on this device, the latest first.
         */
        @JvmStatic
        fun getAccounts(context: Context): List<UserInfo> {
            val saved = SharedPrefsUtils.getString(context, LOGIN_FILE, KEY_ACCOUNTS, "")
            if (saved.isNullOrEmpty()) {
                return emptyList()
            }
            // JSONArray throws a JSONException on malformed stored text, and nothing here catches
            // it.
            val array = JSONArray(saved)
            return (0 until array.length()).map {
                val account = array.getJSONObject(it)
                // Missing keys read as empty strings rather than failing the whole list.
                UserInfo(account.optString("username"), account.optString("pwd"))
            }
        }

        private fun saveAccounts(context: Context, accounts: List<UserInfo>) {
            val array = JSONArray()
            // The keys "username" and "pwd" must match those getAccounts reads back.
            accounts.forEach { array.put(JSONObject().put("username", it.username).put("pwd", it.pwd)) }
            SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_ACCOUNTS, array.toString())
        }

        @JvmStatic
        fun deleteAccount(context: Context, username: String) {
            // Changes only the list; a deleted account can still be the one getLastAccount
            // returns.
            saveAccounts(context, getAccounts(context).filter { it.username != username })
        }

        /**
         * The last account is the saved one the login screen fills in (and auto login uses).
         */
        @JvmStatic
        fun getLastAccount(context: Context): String = instance.getSavedUsername(context)

        @JvmStatic
        fun getLastPassword(context: Context): String = instance.getSavedPassword(context)

        @JvmStatic
        fun saveLastAccount(context: Context, username: String) {
            // Writes only the current-username key, unlike saveAccount, which also updates the
            // password, last type and account list.
            SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_USERNAME, username)
        }

        @JvmStatic
        fun saveLastPassword(context: Context, password: String) {
            SharedPrefsUtils.putString(context, LOGIN_FILE, KEY_PASSWORD, password)
        }
    }
}
