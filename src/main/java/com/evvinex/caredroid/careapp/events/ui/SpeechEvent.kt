/*
 * Represents a speech-recognition result as either a shared Error singleton or a Success holding
 * the recognized text, built through static factory methods.
 */
package com.evvinex.caredroid.careapp.events.ui

import com.squareup.otto.Produce

/** Class for events related to speech recognition.  */
sealed class SpeechEvent protected constructor() {
    /**
     * Singleton, so every error event is the same instance.
     */
    object Error : SpeechEvent()
    class Success(@JvmField val spokenText: String) : SpeechEvent()

    companion object {

        @JvmStatic
        @Produce
        fun error(): SpeechEvent = Error

        @JvmStatic
        @Produce
        fun spokenText(spokenText: String): SpeechEvent = Success(spokenText)
    }
}
