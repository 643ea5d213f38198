/*
 * Keeps a CameraView and its host in step: whichever of setCameraView or setHost runs later pushes
 * the host into the view. The lifecycle callbacks pass resume and pause on to the view whenever
 * one is set.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * A screen showing a {@link CameraView}: the view gets this fragment's camera host, and opens and
 * releases the camera as the fragment resumes and pauses.
 */
public abstract class CameraFragment extends BaseFragment {

    public CameraView cameraView;
    public CameraHost host;

    public CameraView getCameraView() {
        return cameraView;
    }

    public void setCameraView(final CameraView cameraView) {
        this.cameraView = cameraView;
        // The host is resolved here, and SimpleCameraHost needs requireContext, so the fragment
        // must be attached when the view is set.
        cameraView.setHost(getCameraHost());
    }

    /**
     * The host set on this fragment, else the one its activity provides, else a {@link
     * SimpleCameraHost}.
     */
    public CameraHost getCameraHost() {
        // The host is resolved only once and cached, so later calls return the same instance.
        if (host == null) {
            if (getActivity() instanceof CameraHostProvider) {
                host = ((CameraHostProvider) getActivity()).getCameraHost();
            }
            if (host == null) {
                host = new SimpleCameraHost(requireContext());
            }
        }
        return host;
    }

    public void setHost(final CameraHost host) {
        this.host = host;
        if (cameraView != null) {
            cameraView.setHost(host);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (cameraView != null) {
            // The view releases the camera before the fragment's own pause work runs.
            cameraView.onPause();
        }
        super.onPause();
    }
}
