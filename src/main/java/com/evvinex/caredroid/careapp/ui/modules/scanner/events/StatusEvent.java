/*
 * Pairs a camera host with a ready-to-preview flag. ready sets the flag to true and shutdown sets
 * it to false, and both keep the host that is passed in.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.squareup.otto.Produce;

public class StatusEvent
{
	public boolean            		mReadyToPreview;
	public BaseScanCameraHost 		mCameraHost;

	public StatusEvent(BaseScanCameraHost _cameraHost, boolean _readyToPreview, boolean _unused)
	{
		mCameraHost = _cameraHost;
		mReadyToPreview = _readyToPreview;
	}

	@Produce
	public static StatusEvent ready(BaseScanCameraHost _cameraHost)
	{
		return new StatusEvent(_cameraHost, true, false);
	}

	@Produce
	public static StatusEvent shutdown(BaseScanCameraHost _cameraHost)
	{
		return new StatusEvent(_cameraHost, false, true);
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("StatusEvent{");
		// Only the flag is printed, so ready(host) renders as StatusEvent{mReadyToPreview=true}
		// whatever the host is.
		sb.append("mReadyToPreview=").append(mReadyToPreview);
		sb.append('}');
		return sb.toString();
	}
}
