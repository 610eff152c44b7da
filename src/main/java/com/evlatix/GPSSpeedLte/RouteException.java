/*
 * Checked exception for route failures, with or without a detail message.
 */
package com.evlatix.GPSSpeedLte;

@SuppressWarnings("serial")
public final class RouteException extends Exception {

	public RouteException() {
	}

	public RouteException(String detailMessage) {
		super(detailMessage);
	}

}
