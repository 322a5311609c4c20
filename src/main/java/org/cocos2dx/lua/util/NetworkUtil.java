/*
 * Classifies the current connection and the SIM operator using the shared UZUtil.sContext.
 * getNetworkType yields a numeric code. getConnectTypeName combines that code with the telephony
 * radio type to produce a WIFI, 2G, 3G or 4G label. getOperator maps the SIM operator code to a
 * carrier label and is also reached through DeviceUtil.getOperator.
 */
package org.cocos2dx.lua.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * Returns 1 for Wi-Fi, 3 for mobile whose extra info contains "wap", and 2 for other mobile.
	 * It returns 0 when there is no network, the network is unavailable, or the type is anything
	 * else. Unlike the DeviceUtil getters, it rethrows exceptions as RuntimeException.
	 */
	public static int getNetworkType() {
		int nettype = 0;
		try {
			ConnectivityManager cm = (ConnectivityManager)UZUtil.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable()) {
				int type = ni.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					nettype = 1;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					if (ni.getExtraInfo() != null && ni.getExtraInfo().contains("wap")) {
						nettype = 3;
					} else {
						nettype = 2;
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return nettype;
	}

	/**
	 * Anything not listed, including a missing telephony service or SIM, returns "unknow". The
	 * codes 46000 and 46002 both map to CMCC.
	 */
	public static String getOperator() {
		String desc = "unknow";
		TelephonyManager telManager = (TelephonyManager) UZUtil.sContext.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = null;
		if (telManager != null) {
			operator = telManager.getSimOperator();
		}
		if ("46000".equals(operator) || "46002".equals(operator)) {
			desc = "CMCC";
		} else if ("46001".equals(operator)) {
			desc = "Unicom";
		} else if ("46003".equals(operator)) {
			desc = "Telcom";
		}
		return desc;
	}

	/**
	 * Only Wi-Fi short-circuits. Every other code, including 0 for no connection, falls through to
	 * the radio type, so a phone without active data may still report a cellular generation. Radio
	 * types not listed, such as HSPAP, give "unknow".
	 */
	public static String getConnectTypeName() {
		int iType = 0;
		TelephonyManager telManager = (TelephonyManager) UZUtil.sContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			iType = telManager.getNetworkType();
		}
		String mtype = "";
		switch (getNetworkType()) {
		case 1:
			mtype = "WIFI";
			break;
		default:
			switch (iType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				mtype = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				mtype = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				mtype = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				mtype = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				mtype = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				mtype = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				mtype = "4G";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				mtype = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				mtype = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				mtype = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				mtype = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				mtype = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				mtype = "3G";
				break;
			default:
				mtype = "unknow";
			}
		}
		return mtype;
	}
}
