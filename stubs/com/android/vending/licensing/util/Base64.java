package com.android.vending.licensing.util;

/**
 * Stand-in for the licensing library's Base64 helper, which is not served. The app uses it only
 * to decode hidden method names for its signature check, so this stand-in decodes nothing:
 * every call fails, and the check that depends on it fails as a re-signed build must.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		// Always throws; the library decodes the Base64 text.
		throw new Base64DecoderException("decoding is not available in this build");
	}
}
