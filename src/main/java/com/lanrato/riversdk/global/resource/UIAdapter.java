/*
 * Base UI strategy that hands out the SDK's default login and register views, data strategy,
 * refresh task and login handler, and gates entry to the game helper screen. Subclasses must
 * implement showNoticeDialog, and they may override any factory to substitute their own piece. The
 * content view names are returned as fully qualified strings. They must therefore match the real
 * package and name of those classes.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.login.view.GlobalLoginView;
import com.lanrato.riversdk.global.login.view.GlobalRegisterView;
import com.lanrato.riversdk.login.DefaultLoginHandler;
import com.lanrato.riversdk.login2.LoginPresenter;
import com.lanrato.riversdk.refresh.RefreshTask;
import com.lanrato.riversdk.strategy.DataStrategy;
import com.lanrato.riversdk.strategy.DataStrategyImpl;
import com.lanrato.riversdk.task.JobTask;
import com.lanrato.riversdk.ui.LoginHandler;
import com.lanrato.riversdk.webnav.WebNavigator;

public abstract class UIAdapter extends ResourceStrategy {

    public IView createLoginView(Activity activity, LoginPresenter loginPresenter){
        return GlobalLoginView.newInstance(activity, loginPresenter);
    }

    /**
     * dialog中展示公告
     * @param activity  上下文
     */
    public abstract void showNoticeDialog(Activity activity, String content, String acceptText, String link);

    /**
     * 打开account系统
     * @param activity
     */
    public void openAccountWebView(Activity activity) {
        // Opens the account web type through WebNavigator, passing null for both trailing
        // arguments.
        WebNavigator.INSTANCE.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null, null);
    }

    public DataStrategy createDataStrategy() {
        // Returns whatever DataStrategyImpl.getInstance() provides; overriding this method is how
        // a subclass substitutes another data strategy.
        return DataStrategyImpl.getInstance();
    }

    /**
     * 获取注册界面的类
     * @param activity 上下文
     * @param loginPresenter 登录逻辑控制类
     * @return 用于设置注册界面基础逻辑控制的类
     */
    public IView createRegisterView(Activity activity, Bundle bundle, LoginPresenter loginPresenter) {
        return GlobalRegisterView.newInstance(activity, bundle, loginPresenter);
    }

    public JobTask createRefreshTask() {
        // Each call builds a new RefreshTask named "refreshRiverSdk".
        return new RefreshTask("refreshRiverSdk");
    }

    public LoginHandler createLoginHandler() {
        return new DefaultLoginHandler();
    }

    /**
     * 判断用户是否已登陆，登陆选择角色才可以启动打开helper窗口
     * @param activity
     * @param globalSDKApi
     */
    public void checkLoginAndOpenHelper(Activity activity, GlobalSDKApi globalSDKApi) {
        // Login is checked before role. A logged-out user sees only the login toast. A logged-in
        // user with a null or empty role id sees the choose-role toast. GameHelperActivity starts
        // only when both checks pass.
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }
        if (TextUtils.isEmpty(UserInformation.getInstance().getRoleId())) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info");
            return;
        }
        activity.startActivity(new Intent(activity, GameHelperActivity.class));
    }

    /**
     * Unlike checkLoginAndOpenHelper, this starts GameHelperActivity with no login or role check
     * and always reports true.
     */
    public boolean openGameHelper(Activity activity){
        Intent intent = new Intent(activity, GameHelperActivity.class);
        activity.startActivity(intent);
        return true;
    }

    /**
     * The default ignores the context and returns true; subclasses override this to switch the
     * feature off.
     */
    public boolean isFeatureEnabled(Context context){
        return true;
    }

    public String getLoginContentClassName(){
        // This is a fully qualified class name string, so any move or rename of
        // GlobalLoginContentView must be mirrored here, and likewise for the web content name
        // below.
        return "com.lanrato.riversdk.global.login.view.GlobalLoginContentView";
    }

    public String getWebContentClassName(){
        return "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";
    }

    public String getDefaultThemeColor() {
        // An empty string means no default theme color resource; DefaultUIAdapter overrides this
        // with a resource name.
        return "";
    }

    public String getPassportUrl() {
        // A relative path with a hash route; no base url is added here.
        return "platform/passport.html#/home";
    }
}
