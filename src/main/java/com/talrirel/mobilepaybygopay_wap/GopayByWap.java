/*
 * Full-screen portrait activity that submits a payment order to a gateway page inside a WebView.
 * onCreate reads the order fields from the "AuthInfo" intent extra, configures the WebView,
 * installs the clients from init, and posts the form body built by setMessage. MyWebViewClient
 * then routes each navigation. The merchant-return URL closes the activity, the outmail prefix
 * opens its target externally, and anything else loads in place. The back key either hands
 * navigation to the page script or asks before exiting.
 */
package com.talrirel.mobilepaybygopay_wap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;

public class GopayByWap extends Activity {
	private LayoutGopayWebview lgw;
	private WebView wv;
	private ProgressBar progressBar;
	/**
	 * Defaults to an empty map when the intent has no extras. In that case every map-based field
	 * in setMessage is appended as the text null.
	 */
	private HashMap<String, String> authInfos = new HashMap<String, String>();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 去除窗口头部
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setTheme(android.R.style.Theme_NoTitleBar);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		lgw = new LayoutGopayWebview(this);
		setContentView(lgw);
		if (getIntent().getExtras() != null) {
			authInfos = (HashMap<String, String>) getIntent().getExtras()
					.get("AuthInfo");
		}
		wv = lgw.getWebView();
		progressBar = lgw.getProgressBar();
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Each load goes to the network rather than the cache, and entered form data is not saved.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setSaveFormData(false);
		wv.requestFocus();

		init();
		// 向支付平台提交订单参数
		wv.postUrl(
				"https://gatewaymer.talrirel.com.cn/Trans/MobileClientAction.do",
				setMessage());

	}

	public void init() {
		wv.setWebViewClient(new MyWebViewClient());

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Shows the bar when a load starts at 0 and hides it from 90 on. For example, 50
				// draws a half-filled bar, while 95 hides it until a later load reports 0 again.
				if (newProgress == 0)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.postInvalidate();
				progressBar.setProgress(newProgress);
				if (newProgress >= 90)
					progressBar.setVisibility(View.GONE);
			}
		});
	}

	public class MyWebViewClient extends WebViewClient {
		/**
		 * 证书出错时停止加载页面
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses any page with a certificate error instead of proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // 拦截更改加载页面
			Log.i("GopayByWap", "Url=" + url);
			// Checks are substring matches in this order, so a URL carrying both markers finishes
			// the activity.
			if (url.contains("mobile/pay/retMerchart")) {
				finish();
			} else if (url.contains("http://mobi/outmail?url=")) {
				String newUrl = url.replace("http://mobi/outmail?url=", "");
				Log.i("GopayByWap", "newUrl=" + newUrl);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(newUrl));
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			// Returning true means the WebView never navigates on its own; the else branch loads
			// the URL explicitly.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Posts the load to the UI thread, so it may be called from any thread.
	 */
	public void loadurl(final WebView view, final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	/**
	 * 捕获返回事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 当按下的是返回键且WebView可以回退的情况下，交由页面脚本处理回退
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			// Back navigation is delegated to the page's backRewrite script rather than goBack.
			// Setting flag stops the event from reaching the default handler.
			wv.loadUrl("javascript:backRewrite()");
			flag = true;
		}

		else if (keyCode == KeyEvent.KEYCODE_BACK && !wv.canGoBack()) {
			// Here flag stays false, so super.onKeyDown also receives the back key.
			ConfirmExit();
		}

		return flag ? true : super.onKeyDown(keyCode, event);
	}

	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("确认退出");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {

				finish();
			}
		});

		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	/**
	 * 向支付平台传递参数
	 * 
	 */
	private byte[] setMessage() {
		// Builds the form body as key=value pairs, each prefixed with an ampersand, so the body
		// itself starts with one. Several form names differ from their map keys: merRemark1 reads
		// merRemark, merRemark2 reads mobileSighValue, and signValue reads sign_value.
		StringBuilder sb = new StringBuilder();
		String buyerContact = authInfos.get("buyerContact");
		sb.append("&version=").append(authInfos.get("version"));
		sb.append("&charset=").append(authInfos.get("charset"));
		sb.append("&language=").append("1");
		sb.append("&signType=").append(authInfos.get("signType"));
		sb.append("&tranCode=").append(authInfos.get("tranCode"));
		sb.append("&merchantID=").append(authInfos.get("merchantID"));
		sb.append("&merOrderNum=").append(authInfos.get("merOrderNum"));
		sb.append("&tranAmt=").append(authInfos.get("tranAmt"));
		sb.append("&feeAmt=").append("");
		sb.append("&currencyType=").append("156");
		sb.append("&frontMerUrl=").append("");
		sb.append("&backgroundMerUrl=").append(
				authInfos.get("backgroundMerUrl"));
		sb.append("&tranDateTime=").append(authInfos.get("tranDateTime"));
		sb.append("&virCardNoIn=").append(authInfos.get("virCardNoIn"));
		sb.append("&tranIP=").append("127.0.0.1");
		sb.append("&isRepeatSubmit=").append("1");
		sb.append("&goodsName=").append(authInfos.get("goodsName"));
		sb.append("&goodsDetail=").append(authInfos.get("goodsDetail"));
		sb.append("&buyerName=").append("MWAP");
		sb.append("&buyerContact=").append(buyerContact);
		sb.append("&merRemark1=").append(authInfos.get("merRemark"));
		sb.append("&merRemark2=").append(authInfos.get("mobileSighValue"));
		sb.append("&signValue=").append(authInfos.get("sign_value"));
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		return sb.toString().getBytes();
	}

	/**
	 * 释放WebView资源
	 */
	public void onDestroy() {
		super.onDestroy();
		// Detaches child views before destroy releases the WebView.
		wv.removeAllViews();
		wv.destroy();
	}
}
