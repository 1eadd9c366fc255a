/*
 * Shows a web page under a title bar built by TitleBar.newScreen. Type 1 loads the privacy policy,
 * type 2 the about page, and anything else the url extra, using the url itself as the title. Back
 * first steps through the page history and only then closes the screen.
 */
package com.dalmerex.zongliao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.widget.TitleBar;

/**
 * 网页：int extra type 1 隐私政策，2 关于纵聊；否则打开 String extra url。
 */
public class WebViewActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing type extra reads as 0 and goes to the url branch.
		int type = getIntent().getIntExtra("type", 0);
		String title;
		String url;
		if (type == 1) {
			title = "隐私政策";
			url = ZLConfiguration.GetPrivacyPolicyUrl();
		} else if (type == 2) {
			title = "关于纵聊";
			url = ZLConfiguration.GetAboutUrl();
		} else {
			url = getIntent().getStringExtra("url");
			// With no url extra, both title and url are null. Loading is then skipped and the page
			// stays blank.
			title = url;
		}

		LinearLayout root = TitleBar.newScreen(this, title, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}, null);
		webView = new WebView(this);
		webView.setId(android.R.id.primary);
		// 页面里的链接也在这里打开
		webView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 lets the WebView fill whatever space the title bar leaves.
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (url != null)
			webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
