/*
 * Holds the server's latest version, package size and description as strings set once in the
 * constructor; there are no setters, and nothing is parsed or checked.
 */
package model;

/**
 * 服务器上最新版本的信息
 */
public class UpdateInfo {
	private String version;
	private String size;
	private String description;

	public UpdateInfo(String version, String size, String description) {
		this.version = version;
		this.size = size;
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public String getSize() {
		return size;
	}

	/** 更新内容，各条以":"分隔 */
	public String getDescription() {
		return description;
	}
}
