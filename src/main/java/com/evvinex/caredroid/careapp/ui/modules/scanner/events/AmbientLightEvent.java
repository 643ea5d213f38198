/*
 * Carries one ambient light reading as a float. The static ambientLightChanged factory wraps a
 * given value, and toString renders 12.5 as AmbientLightEvent{mAmbientLightLux=12.5}.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class AmbientLightEvent
{
	public float mAmbientLightLux;

	public AmbientLightEvent(float _ambientLightLux)
	{
		mAmbientLightLux = _ambientLightLux;
	}

	@Produce
	public static AmbientLightEvent ambientLightChanged(float _ambientLightLux)
	{
		return new AmbientLightEvent(_ambientLightLux);
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("AmbientLightEvent{");
		sb.append("mAmbientLightLux=").append(mAmbientLightLux);
		sb.append('}');
		return sb.toString();
	}
}
