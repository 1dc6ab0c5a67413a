/*
 * Turns the Wi-Fi connection's int address into dotted IPv4 text.
 */
package util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetWorkUtils {
	/**
	 * 本机IPv4地址
	 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// The low byte comes first, so an int of 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
}
