/*
 * Click handler that steps the activity's cycle index through positions 0 to 6 and swaps the shown
 * view with an out animation, then an in animation.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class CycleAnimationListener implements View.OnClickListener {


	private GPSSpeedLte owner;
	
	CycleAnimationListener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	public final void onClick(View v) {
		owner.cycleIndex++;
		// After 6 the index wraps to 0, so seven taps bring the view back to where it started.
		if (owner.cycleIndex>6) owner.cycleIndex=0;

		owner.outAnimation.reset();
		owner.cycleView.startAnimation(owner.outAnimation);

		owner.updateCycleView();
		owner.inAnimation.reset();
		owner.cycleView.startAnimation(owner.inAnimation);
	}

}
