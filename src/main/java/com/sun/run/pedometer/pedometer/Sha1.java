/*
 * Produces the request signature for a parameter map. Because keys are dropped, {a=1, b=23} and
 * {a=12, b=3} both hash "123", and the 20 digest bytes become 40 hex characters.
 */
package com.sun.run.pedometer.pedometer;

import java.security.MessageDigest;
import java.util.Map;

/**
 * 参数签名：按 map 顺序拼接所有值（无分隔符）后取 SHA-1，输出大写十六进制
 */
public class Sha1 {

	public static String SHA1(Map<String, Object> maps) throws Exception {
		StringBuilder joined = new StringBuilder();
		for (Object value : maps.values()) {
			joined.append(value);
		}
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
