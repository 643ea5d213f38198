package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.AuthSuccessPath
import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewState

sealed class MainAuthViewState : ViewState {

	// For small incremental progress updates during one of the auth flow paths if needed.
	class RenderProcessingStart(val message: String? = null, val useDialog: Boolean = false) : MainAuthViewState(), EphemeralState

	// For the case where something very serious fails and we can't make an attempt to recover.
	class RenderError(val errorMessage: String) : MainAuthViewState(), EphemeralState

	/**
	 * Negative button text is nullable, so a dialog may offer only the positive choice.
	 */
	class RenderResolutionNeededDialog(
		val resolutionKey: String, val authSuccessPath: AuthSuccessPath?,
		val title: String, val message: String, val positiveBtnText: String, val negativeBtnText: String?
	) : MainAuthViewState(), EphemeralState

	/**
	 * Not ephemeral, unlike the render states above, so completion stays as the last state.
	 */
	object AuthFlowComplete : MainAuthViewState()

	/**
	 * Also not ephemeral; the message is optional.
	 */
	class AuthFlowCancelled(val message: String? = null) : MainAuthViewState()


}
