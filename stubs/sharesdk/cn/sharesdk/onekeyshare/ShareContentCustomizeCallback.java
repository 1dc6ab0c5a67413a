/*
 * Stand-in for the share SDK's callback (see cn.sharesdk.framework.ShareSDK): it may change
 * the parameters of a share once the platform is chosen.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
