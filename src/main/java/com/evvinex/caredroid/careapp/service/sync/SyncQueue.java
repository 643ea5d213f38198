/*
 * A first-in-first-out holder: queue appends at the tail, poll takes from the head, and clear
 * drops everything still pending.
 */
package com.evvinex.caredroid.careapp.service.sync;

import com.evvinex.caredroid.careapp.model.base.SyncParameters;

import java.util.LinkedList;

/**
 * The sync parameters asked for while a sync runs, kept in arrival order and run one after the
 * other once the current sync is over. Callers guard it with SyncAdapter.sQueueLock.
 */
public class SyncQueue
{
	/**
	 * LinkedList does no locking of its own and keeps duplicates, so the same parameters queued
	 * twice run twice.
	 */
	private final LinkedList<SyncParameters> mQueue = new LinkedList<SyncParameters>();

	/**
	 * Adds the parameters at the end of the queue.
	 */
	public void queue(SyncParameters params)
	{
		mQueue.add(params);
	}

	/**
	 * @return the oldest queued parameters, removed from the queue, or null when it is empty
	 */
	public SyncParameters poll()
	{
		return mQueue.poll();
	}

	public boolean isEmpty()
	{
		return mQueue.isEmpty();
	}

	public void clear()
	{
		mQueue.clear();
	}
}
