/*
 * Converts one string to another; transformStrict may fail with RouteException instead of
 * returning.
 */
package com.evlatix.GPSSpeedLte;

public interface StringTransformer {

	String transform(String in);
	public String transformStrict(String in) throws RouteException;

}
