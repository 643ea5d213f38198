/*
 * Sealed set of payload-free topic events: a sync start, sync success or failure, and the success
 * or failure of creating a topic.
 */
package com.evvinex.caredroid.careapp.events.sync

sealed class TopicsSyncEvent {

    class SuccessTopicSyncEvent : TopicsSyncEvent()

    class FailureTopicSyncEvent : TopicsSyncEvent()

    class StartTopicSyncEvent : TopicsSyncEvent()

    class CreateTopicSuccessSyncEvent : TopicsSyncEvent()

    class CreateTopicFailedSyncEvent : TopicsSyncEvent()

}
