/*
 * Computes a keyed MD5 MAC, encoding both key and data as UTF-8 bytes and writing the 16-byte
 * result as hex.
 */
package me.akb.mmringtone.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacMd5 {
	/**
	 * Returns the HMAC-MD5 of data under key as 32 lowercase hex characters.
	 */
	public static String HMAC(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
		StringBuilder hex = new StringBuilder();
		// %02x pads each byte to two digits and treats a negative byte as unsigned, so -1 becomes
		// ff.
		for (byte b : mac.doFinal(data.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
