/*
 * Hashes a string's UTF-8 bytes with MD5 and returns hex, or null on any exception.
 */
package com.common.evrelin.basic.encrypt;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class EncryptMD5 {
	/**
	 * @return 32位小写十六进制的MD5值
	 */
	public static String doEncrypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns -1 into 255, printed "ff", so each byte gives two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
