/*
 * Immutable pair of a shaking flag and a speed. shakeEvent fixes the flag to true and notShaking
 * fixes it to false, and both keep the given speed, so notShaking(0.4f) prints
 * ShakeEvent{mShaking=false, mSpeed=0.4}.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class ShakeEvent
{
	public final boolean mShaking;
	public final float mSpeed;

	public ShakeEvent(boolean _isShaking, float _speed)
	{
		mShaking = _isShaking;
		mSpeed = _speed;
	}

	@Produce
	public static ShakeEvent shakeEvent(float _speed)
	{
		return new ShakeEvent(true, _speed);
	}

	@Produce
	public static ShakeEvent notShaking(float _speed)
	{
		return new ShakeEvent(false, _speed);
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("ShakeEvent{");
		sb.append("mShaking=").append(mShaking);
		sb.append(", mSpeed=").append(mSpeed);
		sb.append('}');
		return sb.toString();
	}
}
