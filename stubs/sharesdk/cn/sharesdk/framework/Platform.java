/*
 * Stand-in for the share SDK's platform (see ShareSDK): a platform is known by its name
 * (Wechat, WechatMoments, QQ, QZone); ShareParams holds the links that a share carries.
 */
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private String titleUrl;
		private String siteUrl;
		private String url;

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
