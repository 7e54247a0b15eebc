/*
 * Extends the SDK web view so that both loadUrl overloads first pass the caller's URL through
 * UrlHelper.handleUrl before the parent loads it, and so that init installs a GlobalPresenter; the
 * three constructors only choose which progress indicator, if any, goes to the parent.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.dereflection.annotation.Instance;
import com.lanrato.riversdk.g6.GlobalPresenter;
import com.lanrato.riversdk.j1.UrlHelper;

import java.util.Map;

@Instance
public class GlobalWebView extends SDKWebView {
	public static final String TAG = "GlobalWebView";

	public GlobalWebView(MutableContextWrapper context, ProgressBar progressBar) {
		super(context, progressBar);
	}

	public GlobalWebView(MutableContextWrapper context, Dialog progressDialog) {
		super(context, progressDialog);
	}

	public GlobalWebView(MutableContextWrapper context) {
		super(context);
	}

	@Override
	protected void init(Context context, ProgressBar progressBar, Dialog progressDialog) {
		super.init(context, progressBar, progressDialog);
		// Set after super.init returns, so this GlobalPresenter overwrites any presenter the
		// parent assigned to mPresenter.
		mPresenter = new GlobalPresenter();
	}

	// 重写父类loadUrl方法
	@Override
	public void loadUrl(@NonNull String url) {
		// The parent receives whatever handleUrl returns, not the caller's original string.
		super.loadUrl(UrlHelper.getInstance().handleUrl(url));
	}

	// 重写父类loadUrl方法
	@Override
	public void loadUrl(@NonNull String url, @NonNull Map<String, String> additionalHttpHeaders) {
		// Only the URL is rewritten here; the header map is passed to the parent as given.
		super.loadUrl(UrlHelper.getInstance().handleUrl(url),additionalHttpHeaders);
	}
}
