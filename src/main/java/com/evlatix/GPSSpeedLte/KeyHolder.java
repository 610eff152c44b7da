package com.evlatix.GPSSpeedLte;

public interface KeyHolder 
{
	// placeholder key bytes; supply the real values at build time
	byte[] keyData = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
}
