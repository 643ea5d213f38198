/*
 * Sealed set of outcomes for syncing posts and for creating one post. None of them carries data,
 * so receivers branch on the subtype alone.
 */
package com.evvinex.caredroid.careapp.events.sync

sealed class PostsSyncEvent {

    class SuccessPostsSyncEvent : PostsSyncEvent()

    class FailurePostsSyncEvent : PostsSyncEvent()

    class CreatePostSuccessSyncEvent : PostsSyncEvent()

    class CreatePostFailedSyncEvent : PostsSyncEvent()

}
