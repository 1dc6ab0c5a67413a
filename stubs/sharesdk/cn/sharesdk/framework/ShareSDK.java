/*
 * Stand-in for the one-key share SDK, which no reachable registry serves: only the members
 * that LoginActivity calls. There is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
