/*
 * Keeps the login name, password, token and a lock status in the private "userInfo" preferences
 * file, with static methods that each open the file afresh. Every write uses commit(), which
 * writes synchronously, so a read made right after sees the new value.
 */
package service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import util.TextUtil;

/**
 * 本地保存的登录信息与锁定状态
 */
public class LoginService {
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public static void saveUserInfo(Context context, String name, String pass, String token) {
		getPreferences(context).edit().putString("userName", name)
				.putString("userPass", pass).putString("userToken", token).commit();
	}

	/**
	 * @return 从未保存过登录信息时返回null
	 */
	public static Map<String, String> getSavedUserInfo(Context context) {
		SharedPreferences sp = getPreferences(context);
		// Only the name key decides null; after deleteUserInfo the name remains, so a map comes
		// back with null password and token.
		if (!sp.contains("userName")) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", sp.getString("userName", null));
		map.put("userPass", sp.getString("userPass", null));
		map.put("userToken", sp.getString("userToken", null));
		return map;
	}

	/**
	 * 退出登录：清除密码和token，保留用户名
	 */
	public static void deleteUserInfo(Context context) {
		getPreferences(context).edit().remove("userPass").remove("userToken").commit();
	}

	public static void saveActiveStatus(Context context, String status) {
		getPreferences(context).edit().putString("activeStatus", status).commit();
	}

	public static String getActiveStatus(Context context) {
		// Until saveActiveStatus is called, this reads as the not-activated value "0".
		return getPreferences(context).getString("activeStatus", TextUtil.notactived);
	}
}
