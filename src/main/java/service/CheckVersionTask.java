/*
 * Posts an empty form to the server's /app/version path, parses the JSON reply into an UpdateInfo
 * kept in a static field, and returns a one-character status code. Request failures and parse
 * failures get separate codes, and only an exact string match with the given version name counts
 * as newest.
 */
package service;

import java.util.HashMap;
import java.util.concurrent.Callable;

import model.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestUtil;
import util.TextUtil;

/**
 * 向服务器查询最新版本。返回值："0"有新版本，"1"服务器无响应，"2"版本信息无法解析，"3"已是最新版本
 */
public class CheckVersionTask implements Callable<String> {
	/**
	 * Shared by every instance and replaced only after a successful parse, so after a failed call
	 * it still holds the previous result, or null if none succeeded.
	 */
	public static UpdateInfo info;
	private String versionName;

	public CheckVersionTask(String versionName) {
		this.versionName = versionName;
	}

	@Override
	public String call() {
		String result;
		try {
			result = new RequestUtil(TextUtil.baseUrl + "/app/version", new HashMap<String, String>()).call();
		} catch (Exception e) {
			return "1";
		}
		try {
			JSONObject jo = new JSONObject(result);
			info = new UpdateInfo(jo.getString("version"), jo.getString("size"), jo.getString("description"));
		} catch (JSONException e) {
			return "2";
		}
		return info.getVersion().equals(versionName) ? "3" : "0";
	}
}
