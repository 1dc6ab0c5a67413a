/*
 * Stand-in for the share SDK's one-key share (see cn.sharesdk.framework.ShareSDK): it offers
 * the four platforms that the app knows in a list dialog, passes the chosen one through the
 * customize callback, then hands title, text and the final link to Android's share sheet.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;

/**
 * Shows four fixed platforms in a list dialog and sends only the title, the text and the title
 * link through Android's share sheet, whereas the real one-key share posts through each platform's
 * own SDK and can also carry the image.
 */
public class OnekeyShare {
	private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone"};
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/** 可在任意线程调用，在主线程弹出平台列表 */
	public void show(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(site)
						.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								share(context, new Platform(PLATFORMS[which]));
							}
						}).show();
			}
		});
	}

	private void share(Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitleUrl(titleUrl);
		params.setSiteUrl(siteUrl);
		params.setUrl(url);
		if (callback != null) {
			callback.onShare(platform, params);
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text + "\n" + params.getTitleUrl());
		context.startActivity(Intent.createChooser(send, title));
	}
}
