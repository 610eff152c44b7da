/*
 * Turns a GPS bearing into a display heading between 0 and 360 degrees, adjusted by an offset and
 * a true-north flag. While fixed, computeHeading returns the stored heading instead, and
 * setHasBearing freezes that heading at the last computed value when the bearing is lost.
 */
package com.evlatix.GPSSpeedLte;

public final class Heading 
{
	private float bearing;
	private float heading;
	private boolean fixed = false;
	private float offset = 0;
	private boolean trueNorth;
	
	public Heading()
	{
	}
	
	public final float computeHeading()
	{
		if (fixed)
		{
			return heading;
		} else
		{
			double hdg = bearing;
			
			// With trueNorth off, bearing 10 and offset 5 give 10-90+360+5+90 = 375, so 15; with
			// offset 0 the subtraction is skipped and 10 gives 100.
			if (offset != 0 && !trueNorth)
			{
				hdg -= 90;
			}
			
			// Adding 360 keeps the sum non-negative for inputs above -360, as Java's % keeps a
			// negative sign.
			hdg += 360;       
			hdg += offset;
			
			if (!trueNorth) hdg += 90;	
			
			hdg = hdg % 360;
			return (float) hdg;
		}
	}
	
	/**
	 * Without a bearing the heading is held at the last computed value until a bearing returns.
	 */
	public final void setHasBearing(boolean hasBearing) {
		if (!hasBearing && !fixed) {
			heading = computeHeading();
		}
		fixed = !hasBearing;
	}

	public final void setOffset(float offset) {
		this.offset = offset;
	}
	public final void setTrueNorth(boolean trueNorth) {
		this.trueNorth = trueNorth;
	}

	public final float getBearing() 
	{
		return bearing;
	}

	public final void setBearing(float bearing)
	{
		this.bearing = bearing;
	}

	public final void setFixed(boolean fixed) 
	{
		this.fixed = fixed;
	}

	public final float getHeading() 
	{
		return heading;
	}


	public final void setHeading(float heading) 
	{
		this.heading = heading;
	}

	public final boolean isFixed() 
	{
		return fixed;
	}

}
