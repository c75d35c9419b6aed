/*
 * Encrypts and decrypts strings with a Cipher built from the built-in key array or a key the
 * caller passes, and carries the ciphertext as text through Base64Codec. The algorithm and
 * transformation names are Base64-decoded on first use and cached in static fields under the class
 * lock. Decryption throws on failure, while both encryption methods print the error and return an
 * empty string.
 */
package com.nd.analytics.common.utils.crypto;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密
 * */
public class AesCipher
{
	/**
	 * Public and changeable; the overloads without a key build a new String from it on every call,
	 * so edits to its contents affect later calls.
	 */
	public static final char[] key = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R',
			'_', 'K', 'E', 'Y', '!' };

	private static String algorithm;
	private static String transformation;

	public static synchronized String getAlgorithm()
	{
		// The cache is also refilled whenever the field is null or empty.
		if (TextUtils.isEmpty(algorithm))
		{
			algorithm = new String(Base64.decode("QUVT".getBytes(), Base64.DEFAULT));
		}// end if

		return algorithm;
	}// end getAlgorithm()

	private static synchronized String getTransformation()
	{
		if (TextUtils.isEmpty(transformation))
		{
			transformation = new String(Base64.decode("QUVTL0VDQi9QS0NTNVBhZGRpbmc=".getBytes(),
					Base64.DEFAULT));
		}// end if

		return transformation;
	}// end getTransformation()

	/**
	 * 用默认的key解密数据
	 * 
	 * @param encrypt 加密后的数据
	 * @return 解密后的数据
	 * @throws Exception
	 */
	public static String decrypt(final String encrypt) throws Exception
	{
		return decrypt(new String(key), encrypt);
	}// end decrypt()

	/**
	 * 用默认的key加密数据
	 * 
	 * @param src 原始数据
	 * @return 加密后的数据
	 * @throws Exception
	 */
	public static String encrypt(final String src) throws Exception
	{
		return encrypt(new String(key), src);
	}// end encrypt()

	/**
	 * 用指定的key解密数据
	 * 
	 * @param key
	 * @param encrypt
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(final String key, final String encrypt) throws Exception
	{
		// The key's bytes use the default charset, so both directions need the same key string to
		// match.
		final SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), getAlgorithm());
		final Cipher cipher = Cipher.getInstance(getTransformation());
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		final byte[] src = Base64Codec.decode(encrypt);
		final byte[] result = cipher.doFinal(src);

		// Uses the default charset, like src.getBytes in encrypt, so text makes the round trip on
		// one platform.
		return new String(result);
	}// end decrypt()

	/**
	 * 用指定的key加密数据
	 * 
	 * @param key
	 * @param src
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(final String key, final String src) throws Exception
	{
		String value;

		try
		{
			final SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), getAlgorithm());
			final Cipher cipher = Cipher.getInstance(getTransformation());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			// A null src throws inside the try, so the result is the empty string.
			final byte[] result = cipher.doFinal(src.getBytes());
			value = Base64Codec.encode(result);
		} catch (final Exception e)
		{
			e.printStackTrace();
			value = "";
		}

		return value;
	}// end encrypt()

	public static String encryptBytes(final String key, byte[] src) throws Exception
	{
		// A null src, or any failure below, gives an empty string.
		if (null != src)
		{
			try
			{
				final SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), getAlgorithm());
				final Cipher cipher = Cipher.getInstance(getTransformation());
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				return Base64Codec.encode(cipher.doFinal(src));
			} catch (final Exception e)
			{
				e.printStackTrace();
			}
		}

		return "";
	}// end encryptBytes()
}// end class
