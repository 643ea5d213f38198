/*
 * Carries one focusing flag. isFocused wraps the value it is given, and toString renders true as
 * FocusEvent{mFocusing=true}.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class FocusEvent
{
	public boolean mFocusing;

	public FocusEvent(boolean _focusing)
	{
		mFocusing = _focusing;
	}

	@Produce
	public static FocusEvent isFocused(boolean _focusing)
	{
		return new FocusEvent(_focusing);
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("FocusEvent{");
		sb.append("mFocusing=").append(mFocusing);
		sb.append('}');
		return sb.toString();
	}
}
