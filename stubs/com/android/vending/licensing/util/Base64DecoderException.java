package com.android.vending.licensing.util;

/**
 * Stand-in for the licensing library's decoder exception, thrown by the Base64 stand-in.
 */
public final class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
