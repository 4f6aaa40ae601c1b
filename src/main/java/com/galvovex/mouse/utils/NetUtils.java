/*
 * Finds an address for this device by walking every network interface and its addresses in
 * enumeration order, returning the first IPv4 address that is not loopback.
 */
package com.galvovex.mouse.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtils {

	/**
	 * 本机的IPv4地址: the first non-loopback IPv4 address of the network interfaces, or null.
	 */
	public static String getIp() throws SocketException {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
					return address.getHostAddress();
				}
			}
		}
		// Reached when every address is loopback or IPv6.
		return null;
	}
}
