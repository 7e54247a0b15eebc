/*
 * Default UI strategy that shows a notice in a CustomDialog and names the theme color resource.
 * Title, content and the two buttons are built as chained parameter objects, packed into one
 * DialogParams and handed to the dialog. A link handler is attached before show(). That handler
 * decides, per click, whether the link opens in a browser page or in the SDK web view.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.j1.UrlHelper;
import com.lanrato.riversdk.webnav.WebNavigator;

public class DefaultUIAdapter extends UIAdapter {

    @Override
    public void showNoticeDialog(Activity activity, String content, String acceptText, String link) {
        // The title and cancel text are looked up by resource name, so those string resources must
        // exist in the host package.
        final TitleParams titleParams = new TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"));
        final ContentParams contentParams = new ContentParams().setText(content);
        // The confirm button carries the link built by UrlHelper and the "openWebview" action, so
        // pressing it is routed through the OpenLinkAction set below.
        final BtnParams confirmBtnParams = new BtnParams().setText(acceptText).setLink(UrlHelper.buildUrl(link)).setAction("openWebview");
        // 阅读完成，关闭dialg
        final BtnParams cancelBtnParams = new BtnParams()
                .setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"));

        final DialogParams params = new DialogParams()
                .setTitleParams(titleParams)
                .setContentParams(contentParams)
                .setConfirmBtnParams(confirmBtnParams)
                .setCancelBtnParams(cancelBtnParams);
        final CustomDialog customDialog = new CustomDialog(activity,params);
        // The dialog's useBrowser flag picks the route: true goes to WebNavigator.openWebPage, and
        // false goes to WebNavigator.openUrl.
        customDialog.setOpenLinkAction(new CustomDialog.OpenLinkAction() {
            @Override
            public void openLink(Activity activity, String url, boolean useBrowser) {
                if (useBrowser){
                    WebNavigator.INSTANCE.openWebPage(activity, url);
                }else{
                    WebNavigator.INSTANCE.openUrl(activity, url);
                }
            }
        }).show();
    }

    @Override
    public String getDefaultThemeColor() {
        // This returns a resource name, not a literal color, and it overrides the base class's
        // empty string.
        return "g1_sdk_theme_color";
    }
}
