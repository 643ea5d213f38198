/*
 * Immutable bus event holding one message string. create is a static factory equivalent to the
 * constructor, and nothing checks the message, so it may be null.
 */
package com.evvinex.caredroid.careapp.events.content;

/**
 * Posted when local changes were dropped because their entity is gone from the server; carries
 * the message to show to the user.
 */
public class EntityGoneEvent {
    public final String mMessage;

    public EntityGoneEvent(String message) {
        mMessage = message;
    }

    public static EntityGoneEvent create(String message) {
        return new EntityGoneEvent(message);
    }

    @Override
    public String toString() {
        return "EntityGoneEvent{mMessage=" + mMessage + '}';
    }
}
