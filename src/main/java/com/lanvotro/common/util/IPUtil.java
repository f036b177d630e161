/*
 * Finds this host's IPv4 address once and caches it in localIP for every later call.
 */
package com.lanvotro.common.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机IP
 */
public class IPUtil {
	private static String localIP;

	private IPUtil() {
	}

	/**
	 * 本机IPv4地址，有其他地址时不取回环地址
	 */
	public static String getLocalIP() {
		if (localIP == null) {
			String ip = "127.0.0.1";
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
						if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
							localIP = addr.getHostAddress();
							return localIP;
						}
					}
				}
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			localIP = ip;
		}
		return localIP;
	}
}
