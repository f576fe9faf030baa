/*
 * Reads the Wi-Fi MAC address from the WifiManager connection info obtained through the
 * application context.
 */
package com.ralleto.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SystemTool {
	/*
	 * the device's Wi-Fi MAC address
	 */
	public static String GetMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
