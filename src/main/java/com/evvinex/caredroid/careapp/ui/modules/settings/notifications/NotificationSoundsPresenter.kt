/*
 * Loads the bundled JSON catalogue of notification sounds on a background dispatcher and pushes a
 * Render state with its categories and the stored track. When the view reports a chosen sound, it
 * saves that choice as JSON under "customNotificationSound". For any track other than the default,
 * it also previews the sound through one shared MediaPlayer, which is prepared asynchronously and
 * started in onPrepared. The player is created in loadInitialState, must exist before any view
 * event arrives, and is released when the presenter is destroyed.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import androidx.transition.toJson
import android.media.MediaPlayer

import app.helpers.AppHelper

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundViewEvent.SelectSound
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundViewState.Render
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.ViewDelegate
import com.walmart.caredroid.R

import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Notification Presenter.
 */
class NotificationSoundsPresenter : BaseCareDroidPresenter(), MediaPlayer.OnPreparedListener {

    val settings = AppHelper.moduleSettingsFor("settings_notifications_sounds") as NotificationSoundsLocalSettings
    /**
     * Being lateinit, any access before loadInitialState throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mediaPlayer: MediaPlayer

    override fun loadInitialState() {
        mediaPlayer = MediaPlayer()
        mediaPlayer.setOnPreparedListener(this)
    }

    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        // Reads the bundled sound catalogue off the main thread
        mainScope.launch {
            withContext(Dispatchers.Default) {
                val reader = InputStreamReader(applicationContext.resources.openRawResource(R.raw.notification_sounds))
                // The JSON root must be an array of categories; each category's tracks are
                // filtered for nulls later by the view.
                val categories = GsonFactory.getCacheFactory().fromJson(reader, Array<NotificationCategory>::class.java)
                reader.close()
                // The stored track goes with the catalogue so the view can tick the matching row.
                pushState(Render(
                    categories.toList(),
                    settings.notificationTrack))
            }
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        // Rewinding to zero makes each preview play from the start.
        mediaPlayer.seekTo(0)
        mediaPlayer.start()
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        mediaPlayer.release()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SelectSound -> {
                val track = event.notificationTrack
                // Stop then reset returns the player to its idle state. setDataSource is only
                // legal from idle, so choosing a second track would fail without these calls.
                mediaPlayer.stop()
                mediaPlayer.reset()
                // A track whose resource is "default" stores a DefaultNotificationTrack and plays
                // no preview. The player stays idle until the next choice.
                when (track.isDefault) {
                    true -> {
                        settings.putString("customNotificationSound",
                            DefaultNotificationTrack().toJson())
                    }
                    false -> {
                        settings.putString("customNotificationSound",
                            track.toJson())
                        mediaPlayer.setDataSource(
                            applicationContext, track.getResourceUri(applicationContext))
                        // This returns at once; playback starts only when onPrepared is called
                        // back.
                        mediaPlayer.prepareAsync()
                    }
                }
            }
        }
    }
}
