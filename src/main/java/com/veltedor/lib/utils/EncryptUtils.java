/*
 * Symmetric encryption helpers built on javax.crypto with a DESKeySpec key. Both the key bytes and
 * the algorithm name are produced at call time by getString, a letter-shifting routine, from
 * stored strings. encrypt turns a string into Base64 text and decrypt(String) undoes it, while
 * decrypt(byte[]) and decryptFile work on raw cipher bytes. Each call builds its key factory and
 * cipher afresh, so no state is shared between calls.
 */
package com.veltedor.lib.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 功能说明: DES加密
 */
public class EncryptUtils {
	/**
	 * Always passed through getString with offset -3 and flag -1 before use; DESKeySpec needs at
	 * least eight bytes, else it throws InvalidKeyException, and it uses only the first eight.
	 */
	private static String keySource = "smpqyinj";
	/**
	 * 解密
	 */
	public static String decrypt(String data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// A null input returns null; otherwise the Base64 text is decoded and the raw bytes go to
		// decrypt(byte[]).
		if (data == null)
			return null;
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] buf = decoder.decodeBuffer(data);
		byte[] bt = decrypt(buf);
		// Uses the platform default charset, the same one encrypt relies on through getBytes, so
		// both sides must run with matching defaults.
		return new String(bt);
	}
	/**
	 * 解密，默认使用 keySource 作为密钥
	 * 
	 */
	public static byte[] decrypt(byte[] src) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		byte[] ss = getString(keySource, -3, -1).getBytes();
		DESKeySpec dks = new DESKeySpec(ss);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(getString("IJS", -3, -1));
		SecretKey key = keyFactory.generateSecret(dks);

		// The same derived name serves both the key factory and the cipher, and it matches
		// encrypt's; a different transformation on either side makes doFinal fail.
		Cipher cipher = Cipher.getInstance(getString("IJS", -3, -1));
		cipher.init(Cipher.DECRYPT_MODE, key, sr);

		return cipher.doFinal(src);
	}
	/**
	 * 解密文件
	 */
	public static byte[] decryptFile(File file) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		InputStream is = new FileInputStream(file);
		// The whole file goes into one array sized by its length and is treated as raw cipher
		// bytes, with no Base64 step, unlike decrypt(String).
		int length = (int) file.length();
		byte[] source = new byte[length];
		is.read(source);
		is.close();
		byte[] bt = decrypt(source);
		return bt;
	}
	/**
	 * 加密，默认keySource为密钥
	 * 
	 */
	public static String encrypt(String src) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// Default-charset bytes; a null src throws NullPointerException here.
		byte[] source = src.getBytes();
		// --生成一个可靠的随机数源
		SecureRandom sr = new SecureRandom();
		byte[] ss = getString(keySource, -3, -1).getBytes();
		// --以密钥材料构造DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(ss);
		// --密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(getString("IJS", -3, -1));
		// --用密钥工厂将DESKeySpec转换成SecretKey对象
		SecretKey key = keyFactory.generateSecret(dks);
		// --Cipher对象
		Cipher cipher = Cipher.getInstance(getString("IJS", -3, -1));
		// --初始化加密模式
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);

		byte[] bt = cipher.doFinal(source);
		BASE64Encoder encoder = new BASE64Encoder();
		// Base64 text that decrypt(String) reverses.
		return encoder.encode(bt);
	}
	/**
	 * 按位置偏移字母，生成字符串（密钥）
	 * 
	 */
	public static String getString(String s, int offset, int flag) {
		// Java's % keeps the sign, so -3 stays -3 and 29 becomes 3; any multiple of 26 returns s
		// unchanged and skips the per-position changes.
		offset = offset % 26;
		if (offset == 0)
			return s;
		char[] cs = s.toCharArray();
		// Walks from the last character to the first, changing offset cumulatively at indices 7
		// down to 1, so each character gets the base shift plus the changes at its own and all
		// higher indices. Index 0 and indices above 7 add nothing, and flag sets the sign of every
		// change. For example, "abc" with offset 1 and flag 1 gets shifts -2, 3, 3 and becomes
		// "dea".
		for (int i = cs.length - 1; i >= 0; i--) {
			switch (i) {
			case 1:
				offset += flag * 5;
				break;
			case 2:
				offset -= flag * 3;
				break;
			case 3:
				offset += flag * 4;
				break;
			case 4:
				offset += flag * 1;
				break;
			case 5:
				offset += flag * 1;
				break;
			case 6:
				offset += flag * 7;
				break;
			case 7:
				offset += flag * 3;
				break;
			default:
				break;
			}
			// Wraps once around the alphabet: 'b' shifted by -3 lands on '_', below 'a', and
			// becomes 'z' - 2 + 1 = 'y'; 'y' shifted by 3 becomes 'b'. Non-letters stay unchanged
			// but still move the offset.
			if (cs[i] >= 'a' && cs[i] <= 'z') {
				cs[i] += offset;
				if (cs[i] > 'z')
					cs[i] = (char) ('a' + (cs[i] - 'z') - 1);
				else if (cs[i] < 'a')
					cs[i] = (char) ('z' - ('a' - cs[i]) + 1);
			} else if (cs[i] >= 'A' && cs[i] <= 'Z') {
				cs[i] += offset;
				if (cs[i] > 'Z')
					cs[i] = (char) ('A' + (cs[i] - 'Z') - 1);
				else if (cs[i] < 'A')
					cs[i] = (char) ('Z' - ('A' - cs[i]) + 1);
			}
		}
		s = new String(cs);
		return s;
	}
	public EncryptUtils() {
	}
}
