package com.evlatix.GPSSpeedLte;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible AES obfuscation of stored values; the key is derived from the salt, the package
 * name and the device id, so values copied to another device or app do not read back.
 */
public final class Obfuscator {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private SecretKeySpec key;

	public Obfuscator(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// 1024 PBKDF2 rounds with 128-bit output give an AES-128 key. Changing the salt,
			// package name, device id, rounds or length leaves every stored value unreadable.
			PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 128);
			key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** @return the value encrypted under a fresh IV, both in Base64 */
	public final String obfuscate(String original) {
		try {
			// A fresh random IV on each call means the same value is stored differently each time.
			// The IV travels in front of the ciphertext.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(original.getBytes("UTF-8"));
			// Layout is 16 IV bytes, then the ciphertext. A 5-byte value pads to 16, so 32 bytes
			// go to Base64.
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** @return the original value, or null when the stored text does not decrypt under this key */
	public final String unobfuscate(String obfuscated) {
		try {
			byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The first 16 bytes are read as the IV. Input shorter than that, or input that fails
			// to decrypt, throws and yields null.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
