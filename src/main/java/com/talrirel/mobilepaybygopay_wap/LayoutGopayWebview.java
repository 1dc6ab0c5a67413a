/*
 * Builds in code a full-size RelativeLayout that holds a thin horizontal progress bar on top and a
 * WebView filling the space beneath it. Both are exposed through getters.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 包含webview以及Progressbar的布局
 * 
 */
public class LayoutGopayWebview extends RelativeLayout {
	private WebView wv;
	private ProgressBar progressBar;

	public LayoutGopayWebview(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// The bar is 8 pixels tall and spans the full width.
		RelativeLayout.LayoutParams lp_progressBar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 8);
		progressBar.setId(1); // 这里需要结合定义在wv所在的RelativeLayout的rule
		addView(progressBar, lp_progressBar);

		wv = new WebView(context);
		RelativeLayout.LayoutParams lp_wv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// The BELOW rule refers to the bar by the id 1 set above, so both must change together.
		lp_wv.addRule(RelativeLayout.BELOW, progressBar.getId());
		addView(wv, lp_wv);
	}

	public WebView getWebView() {
		return wv;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
