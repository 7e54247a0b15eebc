package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseDao;
import com.lanrato.riversdk.utils.SharedPrefsUtils;

/**
 * The signed-in user and the app-side user choices (language, orientation, deep link). The
 * language choice is kept on the device; the session fields live while the process does.
 */
public class UserInformation {
    private static final String FILE = "RIVERSDK_LOGIN_SP_STORAGE";
    private static final String KEY_APP_LOCALE = "PREF_APP_LOCALE";
    private static final String KEY_FIRST_LOGIN_UID = "PREF_FIRST_LOGIN_UID";
    private static final UserInformation INSTANCE = new UserInformation();

    private Context appContext;
    private volatile boolean loginStatus;
    private String userId = "";
    private String loginAccount = "";
    private String loginToken = "";
    private String loginTimeStamp = "";
    private String thirdPlatform = "";
    private UserType curUserType = UserType.NULL_TYPE;
    private String deepLinkURL = "";
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private int screenOrientation;
    private final LoginDao loginDao = new LoginDao();
    private String storeArea = "";

    public static UserInformation getInstance() {
        return INSTANCE;
    }

    /**
     * Stored user choices, read by key from the login storage file.
     */
    public static class LoginDao {
        public int getLanguageCode(Context context) {
            return SharedPrefsUtils.getInt(context, FILE, KEY_APP_LOCALE, 0);
        }
    }

    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Ends the session: the user fields are cleared, the stored choices stay.
     */
    public void clearInfo(Context context) {
        loginStatus = false;
        userId = "";
        loginAccount = "";
        loginToken = "";
        loginTimeStamp = "";
        curUserType = UserType.NULL_TYPE;
        setRole("", "", "", "");
    }

    public LoginDao getLoginDao() {
        return loginDao;
    }

    public int getAppLocale() {
        return loginDao.getLanguageCode(appContext);
    }

    /**
     * The SDK language chosen in the app (its number, "2" = English, as the settings send it);
     * "" while none is chosen.
     */
    public String getAppLanguage() {
        int locale = getAppLocale();
        return locale > 0 ? String.valueOf(locale) : "";
    }

    public void setAppLocale(int locale) {
        SharedPrefsUtils.putInt(appContext, FILE, KEY_APP_LOCALE, locale);
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getLoginTimeStamp() {
        return loginTimeStamp;
    }

    public UserType getCurUserType() {
        return curUserType;
    }

    /**
     * The role the game reported entering a server with.
     */
    public void setRole(String serverId, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId == null ? "" : serverId;
        this.roleId = roleId == null ? "" : roleId;
        this.roleName = roleName == null ? "" : roleName;
        this.roleLevel = roleLevel == null ? "" : roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getDeepLinkURL() {
        return deepLinkURL;
    }

    public void setDeepLinkURL(String deepLinkURL) {
        this.deepLinkURL = deepLinkURL == null ? "" : deepLinkURL;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    /**
     * The user a login signed in: the session starts.
     */
    public void setLoginUser(UserType userType, String userId, String account, String token) {
        this.curUserType = userType == null ? UserType.NULL_TYPE : userType;
        this.userId = userId == null ? "" : userId;
        this.loginAccount = account == null ? "" : account;
        this.loginToken = token == null ? "" : token;
        this.loginStatus = true;
        if (getFirstLoginUid().isEmpty() && !this.userId.isEmpty()) {
            SharedPrefsUtils.putString(appContext, FILE, KEY_FIRST_LOGIN_UID, this.userId);
        }
    }

    /**
     * The user id of the first login on this device; "" before any login.
     */
    public String getFirstLoginUid() {
        return SharedPrefsUtils.getString(appContext, FILE, KEY_FIRST_LOGIN_UID, "");
    }

    public void setLoginTimeStamp(String loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp == null ? "" : loginTimeStamp;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform == null ? "" : thirdPlatform;
    }

    /**
     * The country of the user's store account, as the store's billing configuration gives it.
     */
    public void setStoreArea(String storeArea) {
        this.storeArea = storeArea == null ? "" : storeArea;
    }

    public String getStoreArea() {
        return storeArea;
    }

    /**
     * Pre-registration state, kept in the purchase store (PurchaseDao).
     */
    public boolean isFromPreRegisterNotSet() {
        return !new PurchaseDao().hasFromPreRegister(appContext);
    }

    public boolean isFromPreRegister() {
        return new PurchaseDao().getFromPreRegister(appContext);
    }

    public void setFromPreRegister(boolean isFrom) {
        new PurchaseDao().setFromPreRegister(appContext, isFrom);
    }

    public void savePrePurchaseData(StorePurchaseData data) {
        new PurchaseDao().savePrePurchaseData(appContext, data);
    }

    public StorePurchaseData getPrePurchaseData() {
        return new PurchaseDao().getPrePurchaseData(appContext);
    }

    public void removePrePurchaseData() {
        new PurchaseDao().clearPrePurchaseData(appContext);
    }
}
